/*
 * Completes a report request: a success result is cast to ResultJson and passed to handleResult,
 * while on failure the sent parameters are stored in ConfigStore for a later resend.
 */
package com.braroto.sdk.bi;

import com.android.levolley.ac;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.net.json.ResultJson;
import com.braroto.sdk.play.util.ConfigStore;

import java.util.Map;

class ReportCallback implements BaseCallback {
    final ReportManager manager;
    private final Map params;

    ReportCallback(ReportManager manager, Map params) {
        this.manager = manager;
        this.params = params;
    }

    @Override
    public void onSuccess(Object o) {
        handleResult((ResultJson<Object>) o);
    }

    public void handleResult(ResultJson<Object> result){

    }

    @Override
    public void onFail(ac volleyError) {
        if(params != null){
            // The owner key is removed before saving, and flushPendingReports adds it back when
            // the cached map is resent.
            if(params.containsKey("owner")){
                params.remove("owner");
            }
            ConfigStore configStore = ConfigStore.getInstance(manager.context);
            configStore.saveParams(params);
        }

    }
}

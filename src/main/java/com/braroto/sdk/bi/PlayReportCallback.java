/*
 * Callback for a resent report request. Success clears the saved parameters in ConfigStore, while
 * failure only logs the parameters it was built with, so the saved copy stays for the next timer
 * run.
 */
package com.braroto.sdk.bi;

import com.android.levolley.ac;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.util.LeLog;
import com.braroto.sdk.play.util.ConfigStore;

import java.util.Map;

/**
 * 重发之前失败的上报：成功后清除保存的参数，失败则留着等下次
 */
class PlayReportCallback implements BaseCallback {
    final ReportManager manager;
    private final ConfigStore configStore;
    private final Map<String, String> params;

    PlayReportCallback(ReportManager manager, ConfigStore configStore, Map<String, String> params) {
        this.manager = manager;
        this.configStore = configStore;
        this.params = params;
    }

    @Override
    public void onSuccess(Object o) {
        // ConfigStore holds one saved set, so this clears it whole.
        configStore.clearParams();
    }

    @Override
    public void onFail(ac volleyError) {
        LeLog.w("ReportManager", "重发上报失败: " + params);
    }
}

/*
 * Turns a JSON string into an ActionInfo with Gson and returns it as the data of a new ResultJson.
 * Empty input and any parsing exception are written to the file log and give null instead of a
 * result.
 */
package com.lecloud.skin.actionlive.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;
import com.lecloud.skin.actionlive.model.ActionInfo;

/**
 * Description: 数据解析器. <br>
 */
public class ActionInfoParser extends BaseJsonParser<ActionInfo> {

    private Gson gson = null;

    @Override
    protected ResultJson<ActionInfo> parseModel(String json) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither one reaches Gson.
        if(TextUtils.isEmpty(json)) {
            LeLog.e(LeLog.LeLogMode.KLogFileOnly, "ActionParser", "活动直播 ActivityID数据为空不能解析");
            return null;
        }

        ActionInfo actionInfo = null;
        try {
            // A new Gson is created on every call and is kept only in this field.
            gson = new Gson();
            actionInfo = gson.fromJson(json, new TypeToken<ActionInfo>() {}.getType());
            ResultJson<ActionInfo> event = new ResultJson<ActionInfo>();
            event.setData(actionInfo);

            return event;
        } catch (Exception e) {
            LeLog.e(LeLog.LeLogMode.KLogFileOnly, "ActionParser", "活动直播 ActivityID数据解析失败");
            return null;
        }
    }

}

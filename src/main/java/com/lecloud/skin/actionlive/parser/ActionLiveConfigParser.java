/*
 * Deserializes a JSON string into an ActionLiveConfig with Gson and returns it wrapped in a
 * ResultJson. Null or empty input returns null without logging. A parse exception logs a warning
 * with its message and then falls through to the final null.
 */
package com.lecloud.skin.actionlive.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;
import com.lecloud.skin.actionlive.model.ActionLiveConfig;

/**
 * @ClassName: ActionLiveConfigParser
 * @Description: 数据解析类
 * 
 */
public class ActionLiveConfigParser extends BaseJsonParser<ActionLiveConfig> {

    private Gson gson = null;

    @Override
    protected ResultJson<ActionLiveConfig> parseModel(String json) {
        if(TextUtils.isEmpty(json)) {

            return null;
        }

        try {
            gson = new Gson();
            // For the JSON literal null, Gson returns null here, so the result is a ResultJson
            // whose data is null rather than a null result.
            ActionLiveConfig actionLiveConfig = gson.fromJson(json, new TypeToken<ActionLiveConfig>() {}.getType());
            ResultJson<ActionLiveConfig> event = new ResultJson<ActionLiveConfig>();
            event.setData(actionLiveConfig);
            return event;
        } catch (Exception e) {
            LeLog.w("ActionConfigParser", "ActionConfigParser:" + e.getMessage());
        }

        return null;
    }

}

/*
 * Parses a JSON string into a LinePeople with Gson and wraps it in a ResultJson as its data.
 * Unlike the two other parsers, it logs nothing: it returns null both for null or empty input and
 * for any exception thrown while parsing.
 */
package com.lecloud.skin.actionlive.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.skin.actionlive.model.LinePeople;

/**
 * Description: 数据解析器. <br>
 */
public class LinePeopleParser extends BaseJsonParser<LinePeople> {

    private Gson gson = null;

    @Override
    protected ResultJson<LinePeople> parseModel(String json) {
        if(TextUtils.isEmpty(json)) {

            return null;
        }

        LinePeople linePeople = null;
        try {
            gson = new Gson();
            linePeople = gson.fromJson(json, new TypeToken<LinePeople>() {}.getType());
            ResultJson<LinePeople> event = new ResultJson<LinePeople>();
            event.setData(linePeople);
            return event;
        } catch (Exception e) {
            return null;
        }
    }

}

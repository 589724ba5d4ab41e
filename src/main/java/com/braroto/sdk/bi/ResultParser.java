/*
 * Keeps the raw response text, even an empty one, as the data of a fresh ResultJson, so it never
 * returns null.
 */
package com.braroto.sdk.bi;

import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;

/**
 * 上报响应：内容不用，原样放进 ResultJson
 */
class ResultParser extends BaseJsonParser<Object> {

    @Override
    protected ResultJson<Object> parseModel(String json) {
        ResultJson<Object> result = new ResultJson<Object>();
        result.setData(json);
        return result;
    }
}

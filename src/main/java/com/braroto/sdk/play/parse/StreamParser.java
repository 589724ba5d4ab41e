/*
 * Same flow as NodeParser for live-auth bodies: Gson maps the JSON onto StreamInfoArray, and an
 * empty body or any exception is logged to console and file and returns null, which reaches the
 * callback's onSuccess rather than onFail.
 */
package com.braroto.sdk.play.parse;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;
import com.braroto.sdk.play.entity.StreamInfoArray;

/**
 * 直播鉴权结果解析，空数据或解析失败返回null
 */
public class StreamParser extends BaseJsonParser<StreamInfoArray> {

	@Override
	protected ResultJson<StreamInfoArray> parseModel(String json) {
		if (TextUtils.isEmpty(json)) {
			LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "StreamParser", "直播鉴权数据为空不能解析");
			return null;
		}
		try {
			ResultJson<StreamInfoArray> result = new ResultJson<StreamInfoArray>();
			result.setData(new Gson().fromJson(json, StreamInfoArray.class));
			return result;
		} catch (Exception e) {
			LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "StreamParser", "直播鉴权数据解析失败");
			return null;
		}
	}
}

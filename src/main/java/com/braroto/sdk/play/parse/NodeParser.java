/*
 * Turns a CDE dispatch body into a NodeInfoList with Gson. Empty input and any parse exception are
 * logged to console and file and yield null. VolleyExecutor hands that null on to the callback's
 * onSuccess, so the callback gets no onFail call for it.
 */
package com.braroto.sdk.play.parse;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;
import com.braroto.sdk.play.entity.NodeInfoList;

/**
 * CDE 调度结果解析，空数据或解析失败返回null
 */
public class NodeParser extends BaseJsonParser<NodeInfoList> {

	@Override
	protected ResultJson<NodeInfoList> parseModel(String json) {
		if (TextUtils.isEmpty(json)) {
			LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeParser", "CDE调度数据为空不能解析");
			return null;
		}
		try {
			ResultJson<NodeInfoList> result = new ResultJson<NodeInfoList>();
			result.setData(new Gson().fromJson(json, NodeInfoList.class));
			return result;
		} catch (Exception e) {
			LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeParser", "CDE调度数据解析失败");
			return null;
		}
	}
}

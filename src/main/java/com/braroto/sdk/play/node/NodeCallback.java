/*
 * Handles the node-list response and reports the result to the observers registered on the
 * CDEHelper. On success it stores the server time on the helper and passes the first node's
 * location to each observer through getUrlSuceeful. A null result, null data, an empty node list
 * or a failed request instead calls getUrlFailed on each observer. The observer list reference is
 * taken once, in the constructor.
 */
package com.braroto.sdk.play.node;

import android.content.Context;

import com.android.levolley.ac;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;
import com.lecloud.common.base.util.LogUtils;
import com.lecloud.common.cde.CDEHelper;
import com.braroto.sdk.play.entity.Node;
import com.braroto.sdk.play.entity.NodeInfoList;

import java.util.List;

public class NodeCallback implements BaseCallback {

	private CDEHelper cdeHelper;
	private List<CDEHelper.CallBack> observers;
	private Context context;
	
	@Override
	public void onSuccess(Object data) {
		handleResult((ResultJson) data);
	}
	
	public NodeCallback(Context context,CDEHelper cdeHelper) {
		this.cdeHelper = cdeHelper;
		// Holds the reference returned at construction; observers are read from it when a result
		// arrives.
		this.observers = cdeHelper.getObserver();
		this.context = context;
	}
	
	public void handleResult(ResultJson<NodeInfoList> result) {
		if (result == null) {
			LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求成功，但是没有拿到response中的数据");
			notifyFailure(-1);
			return;
		}
		
		NodeInfoList nodeInfoList = result.getData();

		// Stays null when data is missing, so the log line reads "nodeList:null" before the
		// failure path.
		String nodeInfoListStr = null;
		if (nodeInfoList != null) {
			nodeInfoListStr = "状态码:" + nodeInfoList.getErcode() + "，消息:" + nodeInfoList.getErrinfo();
		}
		String message = "nodeList:" + nodeInfoListStr;
		logMessage(message);
		if (nodeInfoList == null) { // 数据解析为空
			LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求成功，但是CDE返回的有效数据为空");
			notifyFailure(-1);
			return;
		}
		
		List<Node> childNode = nodeInfoList.getNodelist();
		// The time is stored before the empty-list check, so an empty node list still updates it.
		cdeHelper.setCurtime(nodeInfoList.getCurtime());
		if (childNode == null || childNode.size() < 1) {
			LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求成功，但是CDE返回的地址为空:code=" + nodeInfoList.getErcode()+",msg="+nodeInfoList.getErrinfo());
			notifyFailure(-1);
			return;
		}
		
		// Only the first node's location is used; any further nodes are ignored.
		String url = childNode.get(0).getLocation();
		logMessage("url:"+url);
		if (observers != null && observers.size() > 0) {
			for (CDEHelper.CallBack observer : observers) {
				observer.getUrlSuceeful(url);
			}
		}else{
			LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求成功，但是CDE读取的url地址错误:code=" + nodeInfoList.getErcode()+",msg="+nodeInfoList.getErrinfo());
		}
	}

	@Override
	public void onFail(ac error) {
		LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "NodeCallBack", "CDE：请求失败");
		notifyFailure(-1);
	}
	
	/**
	 * 发送cde取地址错误
	 */
	private void notifyFailure(int code){
		// Each observer receives the value 542; with no observers, the failure is dropped
		// silently.
		if (observers != null && observers.size() > 0) {
			for (CDEHelper.CallBack observer : observers) {
				observer.getUrlFailed(542);
			}
		}
	}

	private void logMessage(String message) {
		 // Sends the message to the shared log builder with this callback's context.
		 LogUtils.buildLog(message, context);
	}

}

/*
 * Turns a parsed live-auth response into listener events, report codes and filled stream maps. A
 * null response or null data fires event 90 with -1. Otherwise streams not in the live-playing
 * state are dropped. If none remain, the server error code is mapped to a report value and, when a
 * code exists, to event 97. If some remain, the caller's streamMap and rateNames are filled in
 * place and event 90 with 0 is fired. A failed request goes to controller.requestError.
 */
package com.braroto.sdk.play.auth;

import android.text.TextUtils;

import com.android.levolley.ac;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;
import com.braroto.sdk.bi.ReportManager;
import com.braroto.sdk.play.control.PlayController;
import com.braroto.sdk.play.entity.Stream;
import com.braroto.sdk.play.entity.StreamInfoArray;
import com.braroto.sdk.play.listener.ControlListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

class AuthResponseCallback implements BaseCallback {

	private final ControlListener listener;

	private final String liveId;

	private final String streamId;
	
	private final PlayController controller;

	/**
	 * Caller-owned map from rate type to Stream, written in place on success so the caller can
	 * read it afterwards.
	 */
	private final HashMap streamMap;

	/**
	 * Caller-owned map from rate type to rate name, filled in the same loop as streamMap.
	 */
	private final LinkedHashMap rateNames;

	private final ReportManager biTracker;

	AuthResponseCallback(ControlListener listener, String liveId, String streamId, PlayController controller, ReportManager biTracker, HashMap streamMap, LinkedHashMap rateNames) {
		this.listener = listener;
		this.liveId = liveId;
		this.streamId = streamId;
		this.controller = controller;
		this.biTracker = biTracker;
		this.streamMap = streamMap;
		this.rateNames = rateNames;
	}

	@Override
	public void onSuccess(Object data) {
		// The request's parser must deliver a ResultJson; any other object makes this cast throw
		// ClassCastException.
		handleResult((ResultJson) data);
	}

	public void handleResult(ResultJson<StreamInfoArray> response) {
		if (response == null) {
			if (listener != null) {
				// Logs liveId, or streamId when liveId is null, matching the rule that one of the
				// two is supplied.
				LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "LiveAuth", "LiveAuth 直播鉴权结果为空  liveId\\streamID:" + (liveId == null ? streamId : liveId));
				listener.onEvent(90, -1);
			}
			//BI-发送日志
			controller.buildLog("response为空");
			return;
		}
		// Response中关于视频地址的Object
		StreamInfoArray streamInfoArray = response.getData();
		if (streamInfoArray == null) {
			if (listener != null) {
				LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "LiveAuth", "LiveAuth 直播鉴权拿到的地址为空，数据解析失败 liveId\\streamID:" + (liveId == null ? streamId : liveId));
				listener.onEvent(90, -1);
			}
			biTracker.sendReport("init", "502");
			//BI-发送日志
			controller.buildLog("返回的Stream为空");
			return;
		}
		
		List<Stream> streams = streamInfoArray.getStreams();
		//BI-添加客户ID
		controller.setCustomerId(streamInfoArray.getCustomerId());
		controller.buildLog("Streams："+streams);
		// Removes non-playing streams from the list in place; a null list stays null and is
		// handled by the empty check below.
		streams = LiveAuth.filterUsableStreams(streams);
		//BI-发送日志
		controller.buildLog("晒选后的Streams："+streams);
		if (streams == null || streams.size() == 0) { // 对于鉴权返回码率地址为空处理
			if (listener != null) {
				listener.onEvent(90, -1);
				biTracker.sendReport("init", "-1");
			}
			String code = streamInfoArray.getErrCode();
			LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "LiveAuth", "LiveAuth 直播鉴权失败 liveId\\streamID:" + (liveId == null ? streamId : liveId) + ",code:" + code + ",message:" + streamInfoArray.getErrMsg());
			// The error code picks the report value, for example "E06103" reports "54", an empty
			// code reports "50" and an unknown code reports "51".
			if (TextUtils.isEmpty(code))
				biTracker.sendReport("init", "50");
			else if (code.equals("E06101"))
				biTracker.sendReport("init", "5");
			else if (code.equals("E06102"))
				biTracker.sendReport("init", "12");
			else if (code.equals("E06103"))
				biTracker.sendReport("init", "54");
			else if (code.equals("E06104"))
				biTracker.sendReport("init", "4");
			else
				biTracker.sendReport("init", "51");
			
			// An empty code or a missing listener ends here, so event 97 is fired only for a
			// non-empty code with a listener present.
			if (TextUtils.isEmpty(code) || listener == null) {
				return;
			}
			if (code.equals("E06101")) {
				listener.onEvent(97, 5);
				return;
			} else if (code.equals("E06102")) {
				listener.onEvent(97, 12);
				return;
			} else if (code.equals("E06103")) {
				listener.onEvent(97, 54);
				return;
			} else if (code.equals("E06104")) {
				listener.onEvent(97, 4);
				return;
			}
			listener.onEvent(97, 51);
			return;
		}
		// If two streams share a rate type, the later one overwrites the earlier in both maps.
		for (Stream eachStream : streams) {
			streamMap.put(eachStream.getRateType(), eachStream);
			rateNames.put(eachStream.getRateType(), eachStream.getRateName());
		}
		if (listener != null) {
			LeLog.d(LeLog.LeLogMode.KLogConsoleFile, "LiveAuth", "LiveAuth 直播鉴权成功 liveId\\streamID:" + (liveId == null ? streamId : liveId));
			// The keys are copied into a new set, so the listener does not hold streamMap's own
			// key view.
			listener.onEvent(90, 0, 
					new LinkedHashSet<String>(streamMap.keySet()), streamInfoArray.getTitle(), // 直播名称
					streamInfoArray.getAbTimeShift() // 时移使用方式
			);
			// The success report and the config-changed flag are both set only when a listener
			// exists.
			biTracker.reportEvent("init"); // 鉴权成功后直接调用
			controller.setConfigChanged(true);
		}
	}

	@Override
	public void onFail(ac error) {
		LeLog.e(LeLog.LeLogMode.KLogConsoleFile, "LiveAuth", "LiveAuth 直播鉴权请求失败 liveId\\streamID:" + (liveId == null ? streamId : liveId));
		// The failure is handed to the controller with the flag true, and the error message is
		// then added to the log.
		controller.requestError(error,true);
		//BI-发送日志
		controller.buildLog("鉴权失败"+error.getMessage());

	}

}

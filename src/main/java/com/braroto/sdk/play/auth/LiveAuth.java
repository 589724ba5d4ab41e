/*
 * Builds the live-auth query from the LiveUrls template by filling in the id, play type and key.
 * It stores the query in the static liveParams so retries can reuse it on the other hosts. It then
 * submits a GET that StreamParser decodes, AuthResponseCallback handles and AuthRetryPolicy
 * retries. filterUsableStreams is called by the callback on the returned streams. retryCount is
 * static and is consumed by retries, so resetRetryCount clears it before a fresh attempt.
 */
package com.braroto.sdk.play.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.common.base.net.VolleyExecutor;
import com.lecloud.common.base.util.LeLog;
import com.braroto.sdk.bi.ReportManager;
import com.braroto.sdk.play.LiveUrls;
import com.braroto.sdk.play.control.PlayController;
import com.braroto.sdk.play.util.StatReporter;
import com.braroto.sdk.play.entity.Stream;
import com.braroto.sdk.play.listener.ControlListener;
import com.braroto.sdk.play.parse.StreamParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 直播鉴权
 */
public class LiveAuth {
	// 重试时依次使用的备用服务器地址
	static final String[] serverUrls = {"http://203.0.113.1", "http://203.0.113.2", "http://203.0.113.3"};
	/**
	 * Query part of the latest auth URL, overwritten by each call to requestLiveAuth and read by
	 * AuthRetryPolicy.
	 */
	static String liveParams;

	/**
	 * Index into serverUrls for the next retry, shared by every auth request.
	 */
	static int retryCount = 0;

	/** 直播鉴权 liveId streamID二者中必传一个 */
	public static void requestLiveAuth(Context context, PlayController controller, final String liveId, final String streamId, final boolean isLiveStream, final ControlListener listener, final ReportManager letvBiUtil, final HashMap streamMap, final LinkedHashMap<String, String> rateNames, boolean isLetv) {
		String liveIdParam = "liveId=" + liveId;
		String  live_tmpUrl = LiveUrls.LIVE_AUTH_PARAMS;
		// liveId wins when both ids are given; with neither, the query becomes empty and the URL
		// is just the host plus any isLetv suffix.
		if (!TextUtils.isEmpty(liveId)) {
			live_tmpUrl = live_tmpUrl.replace("liveIdParams", liveIdParam);
		} else if (!TextUtils.isEmpty(streamId)) {
			live_tmpUrl = live_tmpUrl.replace("liveIdParams", "streamId=" + streamId);
		} else {
			live_tmpUrl = "";
		}
		// Fills playTypeValue: "2" for a live stream, "1" otherwise.
		String play_type = isLiveStream ? "2" : "1";

		// Appended after the id substitution, so the flag lands at the end of the query.
		if(isLetv){
			live_tmpUrl += "&isLetv=1";
		}
		live_tmpUrl=live_tmpUrl.replace("playTypeValue", play_type);
		live_tmpUrl = live_tmpUrl.replace("keyValue", StatReporter.getKey(context));
		// Saved before the request is built, so a retry sent for this request uses this query.
		liveParams = live_tmpUrl;
		final String liveUrl = LiveUrls.LIVE_AUTH_HOST + liveParams;

		LeLog.d("LiveAuth", "直播鉴权 liveAuth urlString:" + liveUrl);
		//BI-发送日志
		controller.buildLog("访问网络 开始鉴权");
		controller.buildLog("鉴权地址："+liveUrl);
		// Connect timeout 5000 ms, read timeout 8000 ms; the callback receives the caller's maps
		// so results reach them directly.
		BaseRequest request = new BaseRequest.Builder().setMethod(Request.Method.GET).setDataParser(new StreamParser()).setConnectTimeout(5000).setReadTimeout(8000).setCallback(new AuthResponseCallback(listener, liveId, streamId, controller, letvBiUtil, streamMap, rateNames)).setUrl(liveUrl)
				.setRetryPolicy(new AuthRetryPolicy(liveId, streamId)).build();
		VolleyExecutor.getPlayerRequestInstance(context).submit(request);
	}

	public static void resetRetryCount() {
		retryCount = 0;
	}

	/**
	 * 过滤掉状态不可用的码率，streams为空时直接返回
	 */
	static List<Stream> filterUsableStreams(List<Stream> streams) {
		if (streams == null) {
			return streams;
		}
		List<Stream> illegalStreams = new ArrayList<Stream>();
		for (Stream eachStream : streams) {
			if (eachStream.getStreamState() != Stream.STATE_LIVE_PlAYING) {
				illegalStreams.add(eachStream);
				LeLog.w("LiveAuth", "从服务器中返回不可用的视频码率：" + eachStream.getRateType() + ";当前码率状态："
						+ eachStream.getStreamState() + ";不可用的视频地址：" + eachStream.getStreamUrl());
			}
		}
		try {
			streams.removeAll(illegalStreams);
		} catch (Exception e) {
			Log.e("LiveAuth", "清除无用码率失败。当前直播存在无用码率");
		}
		return streams;
	}
}

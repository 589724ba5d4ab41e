/*
 * Holds the state of one playback, on-demand or live, and exposes it to reporting as a
 * ParamSource. setVideo or requestLiveAuth picks the mode and ids, and start and stop drive the
 * ReportManager created in the constructor. Live authentication fills streamMap and rateNames in
 * place, and callers see them through getStreams and getRateNames. Request errors and time-shift
 * requests reach the ControlListener as onEvent calls.
 */
package com.braroto.sdk.play.control;

import android.content.Context;

import com.android.levolley.ac;
import com.lecloud.common.base.util.LeLog;
import com.lecloud.common.base.util.LogUtils;
import com.braroto.sdk.bi.ParamSource;
import com.braroto.sdk.bi.ReportManager;
import com.braroto.sdk.play.auth.LiveAuth;
import com.braroto.sdk.play.entity.Stream;
import com.braroto.sdk.play.listener.ControlListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * 一次播放的控制：播放日志、客户ID、配置变化、请求错误、直播鉴权和时移，并作为BI上报的参数来源
 */
public class PlayController implements ParamSource {

	/** 请求失败，arg -1，extra[0] 为错误信息 */
	public static final int EVENT_REQUEST_ERROR = 98;
	/** 直播时移，arg 为相对直播点的秒数（不大于0） */
	public static final int EVENT_TIME_SHIFT = 99;

	private static final String TAG = "PlayController";

	private final Context context;
	private final ControlListener listener;
	private final ReportManager reportManager;
	private final HashMap<String, Stream> streamMap = new HashMap<String, Stream>();
	private final LinkedHashMap<String, String> rateNames = new LinkedHashMap<String, String>();
	/**
	 * Generated once per controller, so every report from this instance carries the same session
	 * id.
	 */
	private final String sessionId = UUID.randomUUID().toString();

	private String type = "0";
	private String userId;
	private String customerId;
	private String videoId;
	private String liveId;
	private String appId;
	private String url;
	private String videoLength;
	private boolean configChanged;

	public PlayController(Context context, ControlListener listener) {
		this.context = context;
		this.listener = listener;
		// The controller passes itself, not a copy of its fields, as the parameter source.
		this.reportManager = new ReportManager(context, this);
	}

	/**
	 * 点播：uu 为客户，vu 为视频
	 */
	public void setVideo(String uu, String vu, String appId) {
		// Switches to on-demand mode; a liveId left from an earlier live request is not cleared.
		this.type = "0";
		this.customerId = uu;
		this.videoId = vu;
		this.appId = appId;
	}

	/**
	 * 直播鉴权，liveId 和 streamId 二者传一个；结果通过 ControlListener 回调
	 */
	public void requestLiveAuth(String liveId, String streamId, boolean isLetv) {
		this.type = "1";
		// Whichever id is given ends up in getLiveId; with both set, liveId wins.
		this.liveId = liveId == null ? streamId : liveId;
		// The maps are cleared in place because LiveAuth receives these same objects to fill, and
		// earlier callers of getStreams or getRateNames hold them too.
		streamMap.clear();
		rateNames.clear();
		LiveAuth.resetRetryCount();
		// Passes the raw liveId, which may be null, alongside streamId rather than the merged
		// field.
		LiveAuth.requestLiveAuth(context, this, liveId, streamId, true, listener, reportManager, streamMap, rateNames, isLetv);
	}

	/** 开始BI上报；第一次时启动重发失败上报的定时任务 */
	public void start() {
		ReportManager.getInstance(context);
		reportManager.initUuid(context);
		reportManager.start();
	}

	/** 停止BI上报 */
	public void stop() {
		reportManager.stop();
	}

	public ReportManager getReportManager() {
		return reportManager;
	}

	public HashMap<String, Stream> getStreams() {
		return streamMap;
	}

	public LinkedHashMap<String, String> getRateNames() {
		return rateNames;
	}

	public void buildLog(String msg) {
		LogUtils.buildLog(msg, context);
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public void setConfigChanged(boolean changed) {
		configChanged = changed;
	}

	public boolean isConfigChanged() {
		return configChanged;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVideoLength(long seconds) {
		// Stored as decimal text, e.g. 125 becomes "125"; until this is called, getVideoLength
		// returns null.
		videoLength = String.valueOf(seconds);
	}

	/**
	 * 请求失败：记日志，需要时上报BI，通知监听者
	 */
	public void requestError(ac error, boolean report) {
		// A null error gives a null message, which is logged as 请求失败:null and sent to the listener
		// as null.
		String message = error == null ? null : error.getMessage();
		LeLog.e(LeLog.LeLogMode.KLogConsoleFile, TAG, "请求失败:" + message);
		buildLog("请求失败:" + message);
		if (report) {
			reportManager.sendReport("init", "-1");
		}
		if (listener != null) {
			listener.onEvent(EVENT_REQUEST_ERROR, -1, message);
		}
	}

	/**
	 * 直播时移到直播点之前 offset 秒
	 */
	public void seekTimeShift(long offset) {
		buildLog("时移:" + offset);
		if (listener != null) {
			// The cast keeps the value for normal offsets such as -300 but wraps offsets beyond
			// int range.
			listener.onEvent(EVENT_TIME_SHIFT, (int) offset);
		}
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public long getCurrentTime() {
		// Milliseconds are divided down to whole seconds, e.g. 12,999 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getContentId() {
		// Content id and video id are the same value here.
		return videoId;
	}

	@Override
	public String getVideoId() {
		return videoId;
	}

	@Override
	public String getVideoLength() {
		return videoLength;
	}

	@Override
	public String getEntryType() {
		// Getters returning null mark fields this controller never tracks.
		return null;
	}

	@Override
	public String getChannel() {
		return null;
	}

	@Override
	public String getAppId() {
		return appId;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getLiveId() {
		return liveId;
	}

	@Override
	public String getReferrer() {
		return null;
	}

	@Override
	public String getBlockTime() {
		return null;
	}

	@Override
	public String getTotalCount() {
		return null;
	}

	@Override
	public String getViewType() {
		return null;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public String getZoneId() {
		return null;
	}

	@Override
	public String getCustomerId() {
		return customerId;
	}
}

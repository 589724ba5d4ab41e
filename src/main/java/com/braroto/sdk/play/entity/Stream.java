/*
 * One live rate filled by Gson; toString joins type, name and state, e.g. type a, name b and state
 * 1 give a:b(1).
 */
package com.braroto.sdk.play.entity;

/**
 * 直播鉴权返回的一路码率
 */
public class Stream {

	/** 正在直播，可以播放 */
	public static final int STATE_LIVE_PlAYING = 1;

	private String rateType;
	private String rateName;
	private String streamUrl;
	private int streamState;

	public String getRateType() {
		return rateType;
	}

	public String getRateName() {
		return rateName;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public int getStreamState() {
		return streamState;
	}

	@Override
	public String toString() {
		return rateType + ":" + rateName + "(" + streamState + ")";
	}
}

package com.braroto.sdk.play;

/**
 * 直播鉴权地址
 */
public class LiveUrls {

	/** 鉴权服务器（备用服务器见 LiveAuth） */
	public static String LIVE_AUTH_HOST = "http://live-auth.example";

	/** liveIdParams、playTypeValue、keyValue 由 LiveAuth 替换 */
	public static String LIVE_AUTH_PARAMS = "/api/live/auth?liveIdParams&playType=playTypeValue&key=keyValue&format=json";
}

/*
 * Creates one HttpUtils on the first call and hands that same object back on every later call.
 */
package com.ralnoro.sprb.utils;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/**
 * The one HTTP client the screens share.
 */
public class HttpUtilsClient {

	private static HttpUtils httpUtils;

	private HttpUtilsClient() {
	}

	/**
	 * synchronized, so two threads calling at once cannot each create a client.
	 */
	public synchronized static HttpUtils getHttpClient(Context context) {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}

/*
 * Walks the auth request through the fallback servers. Each retry call points the request at the
 * next entry of LiveAuth.serverUrls joined with the saved LiveAuth.liveParams, then increments the
 * static LiveAuth.retryCount. Once every server has been tried, the error is rethrown. The counter
 * is shared by all requests and goes back to 0 only through LiveAuth.resetRetryCount.
 */
package com.braroto.sdk.play.auth;

import android.util.Log;

import com.android.levolley.ac;
import com.android.levolley.q;
import com.android.levolley.z;
import com.lecloud.common.base.util.LeLog;

class AuthRetryPolicy implements z {

	private final String liveId;
	private final String streamId;

	AuthRetryPolicy(String liveId, String streamId) {
		this.liveId = liveId;
		this.streamId = streamId;
	}

	@Override
	public void retry(q<?> request, ac error) throws ac {
		// With three servers, counts 0, 1 and 2 pick a server, and the fourth call, at count 3,
		// rethrows the error.
		if(LiveAuth.retryCount>=LiveAuth.serverUrls.length){
			throw error;
		}
		String live_tmpUrl =   "";// 某一个集群的地址
		live_tmpUrl = LiveAuth.serverUrls[LiveAuth.retryCount] + LiveAuth.liveParams;
		LeLog.d(LeLog.LeLogMode.KLogConsoleFile, "LiveAuth", "LiveAuth 直播鉴权请求重试 liveId\\streamID:" + (liveId == null ? streamId : liveId) + "重试地址：" + live_tmpUrl);
		request.setUrl(live_tmpUrl);
		Log.w("LiveAuth", "[LiveAuth] retry retryCount:" + LiveAuth.retryCount + "======URL:" + live_tmpUrl);
		LiveAuth.retryCount++;

	}

	@Override
	public int getCurrentRetryCount() {
		return LiveAuth.retryCount;
	}

	@Override
	public int getCurrentTimeout() {
		// Fixed value, the same as the connect timeout set when the request is built.
		return 5000;
	}

}

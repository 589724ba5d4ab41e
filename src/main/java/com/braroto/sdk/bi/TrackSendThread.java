/*
 * Worker thread that fires one request at a prebuilt URL and only logs the outcome.
 * getResponseCode is what actually sends the request, using HttpURLConnection's default GET. Any
 * failure, from a malformed URL to a timeout after 10 s connect or 10 s read, is caught and logged
 * to the console only, with no retry.
 */
package com.braroto.sdk.bi;

import com.lecloud.common.base.util.LeLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送一条 IR 统计：result 是统计库生成的请求地址
 */
class TrackSendThread extends Thread {
    final IrTracker tracker;
    private final String result;
    private final String action;

    TrackSendThread(IrTracker tracker, String result, String action) {
        this.tracker = tracker;
        this.result = result;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(result).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            connection.disconnect();
            LeLog.d("IRTracker", "IR统计 " + action + " 发送结果: " + code);
        } catch (Exception e) {
            LeLog.e(LeLog.LeLogMode.KLogConsoleOnly, "IRTracker", "IR统计 " + action + " 发送失败", e);
        }
    }
}

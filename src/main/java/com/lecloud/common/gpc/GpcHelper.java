/*
 * Builds signed GPC requests and sends them on the player request queue. gpcDownloadRequest
 * gathers uu, vu, a timestamp, an optional check code and payer name plus any extra query pairs,
 * signs the map with the user key and parses the answer into a JSONObject. gpcPlayRequest makes
 * the same call with playid=0 added. The retry count is only checked here, so a caller that
 * retries must pass it incremented.
 */
package com.lecloud.common.gpc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.levolley.ac;
import com.android.volley.Request;
import com.lecloud.common.base.net.BaseCallback;
import com.lecloud.common.base.net.BaseJsonParser;
import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.common.base.net.VolleyExecutor;
import com.lecloud.common.base.net.json.ResultJson;
import com.lecloud.common.base.util.LeLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * GPC调度请求
 */
public class GpcHelper {

    private static final String TAG = "GpcHelper";

    private static final String GPC_DOWNLOAD_URL = "http://api.gpc.lecloud.example/gpc/download";

    /** 时间戳重试的最大次数 */
    private static final int MAX_RETRY = 3;

    /**
     * 下载调度: the answer's whole JSON reaches the callback as its data. extraQuery holds further
     * "&k=v" pairs; retry counts the timestamp retries made so far.
     */
    public static void gpcDownloadRequest(Context context, String userKey, String uu, String vu, String checkCode,
                                          String payerName, String extraQuery, final BaseCallback<JSONObject> callback, int retry) {
        // Retries 0 through 3 are sent; 4 or more fail without a request.
        if (retry > MAX_RETRY) {
            // The failure is posted to the main looper so it arrives on the main thread like a
            // normal delivery.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(new ac("GPC时间戳重试次数过多"));
                }
            });
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uu", uu);
        params.put("vu", vu);
        params.put("ts", String.valueOf(LetvSign.getTimestamp()));
        if (!TextUtils.isEmpty(checkCode)) {
            params.put("cc", checkCode);
        }
        if (!TextUtils.isEmpty(payerName)) {
            params.put("pn", payerName);
        }
        // Pairs are split on &, so a leading & yields an empty piece. A key already set above,
        // such as uu, is overwritten by an extra pair with the same name.
        for (String pair : extraQuery == null ? new String[0] : extraQuery.split("&")) {
            int i = pair.indexOf('=');
            // Pieces without = or starting with it are skipped; "playid=0" splits at index 6 into
            // playid and 0.
            if (i > 0) {
                params.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        // The sign is computed last over every other parameter, so it never covers itself.
        params.put("sign", LetvSign.sign(params, userKey));
        LeLog.d(TAG, "gpc download uu:" + uu + ",vu:" + vu + ",retry:" + retry);
        BaseRequest request = new BaseRequest.Builder()
                .setUrl(GPC_DOWNLOAD_URL)
                .setParameters(params)
                .setMethod(Request.Method.GET)
                .setDataParser(new BaseJsonParser<JSONObject>() {
                    @Override
                    protected ResultJson<JSONObject> parseModel(String json) {
                        try {
                            ResultJson<JSONObject> result = new ResultJson<JSONObject>();
                            result.setData(new JSONObject(json));
                            return result;
                        } catch (JSONException e) {
                            LeLog.w(TAG, "gpc answer is no JSON:" + e.getMessage());
                            // Non-JSON bodies, including an empty one, give null, which reaches
                            // the callback's onSuccess as a null result.
                            return null;
                        }
                    }
                })
                .setCallback(callback)
                .build();
        VolleyExecutor.getPlayerRequestInstance(context).submit(request);
    }

    /**
     * 播放调度: the same request as the download one, marked playid=0; the answer names the play
     * address of each rate.
     */
    public static void gpcPlayRequest(Context context, String userKey, String uu, String vu, String checkCode,
                                      String payerName, BaseCallback<JSONObject> callback, int retry) {
        gpcDownloadRequest(context, userKey, uu, vu, checkCode, payerName, "&playid=0", callback, retry);
    }
}

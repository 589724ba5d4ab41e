/*
 * Two lazily made singletons, one for reports and one for player requests, each own a RequestQueue
 * with no cache and two network threads. submit wraps a BaseRequest in ExecutorRequest, which
 * builds the final URL at once. The body is decoded and run through the request's parser on a
 * network thread, and the result or error is handed to the callback on Volley's delivery thread.
 */
package com.lecloud.common.base.net;

import android.content.Context;
import android.net.Uri;

import com.android.levolley.TimeoutHurlStack;
import com.android.levolley.ac;
import com.android.levolley.q;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.NoCache;
import com.lecloud.common.base.net.json.ResultJson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 请求执行：上报（action）和播放相关请求（player）各用一个队列。
 * 响应体交给 dataParser 解析，结果和失败都在主线程交给 callback。
 */
public class VolleyExecutor {
    private static VolleyExecutor actionInstance;
    private static VolleyExecutor playerRequestInstance;
    private final RequestQueue queue;

    private VolleyExecutor() {
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new TimeoutHurlStack()), 2);
        // Without start the queue would hold requests but never dispatch them.
        queue.start();
    }

    public static synchronized VolleyExecutor getActionInstance(Context context) {
        if (actionInstance == null) {
            actionInstance = new VolleyExecutor();
        }
        return actionInstance;
    }

    public static synchronized VolleyExecutor getPlayerRequestInstance(Context context) {
        if (playerRequestInstance == null) {
            playerRequestInstance = new VolleyExecutor();
        }
        return playerRequestInstance;
    }

    public void submit(BaseRequest request) {
        queue.add(new ExecutorRequest(request));
    }

    private static String buildUrl(BaseRequest request) {
        // Null or empty parameters leave the url untouched.
        if (request.parameters == null || request.parameters.isEmpty()) {
            return request.url;
        }
        Uri.Builder builder = Uri.parse(request.url).buildUpon();
        for (Map.Entry<String, String> entry : request.parameters.entrySet()) {
            // Null values are dropped, e.g. parameters a=1 and b=null add only ?a=1 to the url;
            // appendQueryParameter also encodes each value.
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    private static class ExecutorRequest extends q<Object> {
        private final BaseRequest request;

        ExecutorRequest(BaseRequest request) {
            super(request.method, buildUrl(request), request.connectTimeout, request.readTimeout, request.retryPolicy);
            this.request = request;
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            Object result = null;
            if (request.dataParser != null) {
                String body;
                try {
                    // The charset comes from the response headers, and UTF-8 is used when none is
                    // named.
                    body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // An unknown charset name falls back to the platform default.
                    body = new String(response.data);
                }
                result = request.dataParser.parseModel(body);
            }
            // No cache entry is given, matching the queue's NoCache; without a parser the result
            // is null.
            return Response.success(result, null);
        }

        @Override
        protected void deliverResponse(Object result) {
            if (request.callback != null) {
                // The cast holds because parseNetworkResponse only produces a parser's ResultJson
                // or null.
                request.callback.onSuccess((ResultJson) result);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            if (request.callback != null) {
                // Errors that are not already ac are wrapped, so onFail always receives an ac.
                request.callback.onFail(error instanceof ac ? (ac) error : new ac(error));
            }
        }
    }
}

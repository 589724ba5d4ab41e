/*
 * Immutable request description, built with its Builder and read field by field by VolleyExecutor
 * in the same package. build copies the builder's values without checks, so a missing url or
 * parser passes through. The parameter map is kept by reference and read only when submit turns it
 * into a URL.
 */
package com.lecloud.common.base.net;

import com.android.levolley.z;

import java.util.Map;

/**
 * 请求参数，由 VolleyExecutor.submit 执行
 */
public class BaseRequest {
    final Map<String, String> parameters;
    final String url;
    final BaseJsonParser<?> dataParser;
    final int method;
    final BaseCallback callback;
    final int connectTimeout;
    final int readTimeout;
    final z retryPolicy;

    private BaseRequest(Builder builder) {
        parameters = builder.parameters;
        url = builder.url;
        dataParser = builder.dataParser;
        method = builder.method;
        callback = builder.callback;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        retryPolicy = builder.retryPolicy;
    }

    public static class Builder {
        private Map<String, String> parameters;
        private String url;
        private BaseJsonParser<?> dataParser;
        /**
         * Defaults to 0, so a request built without setMethod is a GET.
         */
        private int method;
        private BaseCallback callback;
        /**
         * Both timeouts default to 10000 unless set, and they go straight into the underlying
         * request.
         */
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        /**
         * Left null unless set; it is passed to the underlying request as is.
         */
        private z retryPolicy;

        /** GET 参数，拼在 url 后面 */
        public Builder setParameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDataParser(BaseJsonParser<?> dataParser) {
            this.dataParser = dataParser;
            return this;
        }

        /** 0 GET, 1 POST */
        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setCallback(BaseCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setRetryPolicy(z retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * yield several requests.
         */
        public BaseRequest build() {
            return new BaseRequest(this);
        }
    }
}

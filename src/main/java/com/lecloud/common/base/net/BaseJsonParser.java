/*
 * A null return here is passed on unchanged, so the callback's onSuccess gets null.
 */
package com.lecloud.common.base.net;

import com.lecloud.common.base.net.json.ResultJson;

/**
 * 数据解析器：把响应体解析成 ResultJson，VolleyExecutor 在网络线程调用
 */
public abstract class BaseJsonParser<T> {

    protected abstract ResultJson<T> parseModel(String json);
}

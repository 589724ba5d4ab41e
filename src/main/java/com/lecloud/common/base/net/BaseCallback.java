/*
 * An implementer that overrides neither onSuccess receives nothing on success; only onFail has to
 * be written.
 */
package com.lecloud.common.base.net;

import com.android.levolley.ac;
import com.lecloud.common.base.net.json.ResultJson;

/**
 * 请求回调，在主线程调用。VolleyExecutor 调 onSuccess(ResultJson)；未指定类型的实现覆写
 * onSuccess(Object)，收到同一个 ResultJson。
 */
public interface BaseCallback<T> {

    default void onSuccess(ResultJson<T> result) {
        onSuccess((Object) result);
    }

    default void onSuccess(Object result) {
    }

    void onFail(ac error);
}

/*
 * Plain holder whose data stays null until setData is called.
 */
package com.lecloud.common.base.net.json;

/**
 * 解析结果
 */
public class ResultJson<T> {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

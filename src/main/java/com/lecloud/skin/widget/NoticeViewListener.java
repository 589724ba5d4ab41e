package com.lecloud.skin.widget;

/**
 * 错误页面的操作回调
 */
public interface NoticeViewListener {

    /**
     * 点击了重试按钮
     */
    void onRetry();
}

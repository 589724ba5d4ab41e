/*
 * Each tap hides the owner notice view first, then calls its listener's onRetry if a listener is
 * set.
 */
package com.lecloud.skin.widget;

import android.view.View;

/**
 * 错误页面的重试按钮：收起错误页面并通知监听者重新加载
 */
class FlashClickListener implements View.OnClickListener {

    final LeCloudNoticeView owner;

    FlashClickListener(LeCloudNoticeView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hide();
        if(owner.listener != null) {
            owner.listener.onRetry();
        }
    }
}

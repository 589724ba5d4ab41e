package com.lecloud.skin;

/**
 * 播放器界面操作回调
 */
public interface OnClickCallback {

    /**
     * @param action 0 切换到全屏，1 切换到半屏
     */
    void onClick(int action);
}

/*
 * Defines the int state codes that onStateChange hands to a playback listener, with optional extra
 * values.
 */
package com.lecloud.skin;

/**
 * 播放状态回调
 */
public interface PlayerStateCallback {

    int PLAYER_ERROR = -1;
    int PLAYER_VIDEO_PLAY = 2;
    int PLAYER_VIDEO_PAUSE = 3;
    int PLAYER_STOP = 6;
    int PLAYER_VIDEO_RESUME = 7;

    void onStateChange(int state, Object... extra);
}

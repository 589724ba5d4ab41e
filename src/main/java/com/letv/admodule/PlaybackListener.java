package com.letv.admodule;

/**
 * 播放状态监听: full screen entered (onPause) / left (onResume), url set, playback completed.
 */
public interface PlaybackListener {

    void onPause();

    void onResume();

    void onUrlChanged(String url);

    void onComplete();
}

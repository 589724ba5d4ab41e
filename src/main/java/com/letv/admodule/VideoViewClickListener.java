package com.letv.admodule;

import android.view.View;

/**
 * A bare video view takes taps without acting on them; its host sets its own listener.
 */
class VideoViewClickListener implements View.OnClickListener {
    final VideoView videoView;

    VideoViewClickListener(VideoView view) {
        videoView = view;
    }

    /**
     * Empty body: a tap is taken and does nothing.
     */
    @Override
    public void onClick(View view) {
    }
}

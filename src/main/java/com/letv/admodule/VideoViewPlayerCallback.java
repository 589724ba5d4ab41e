package com.letv.admodule;

import com.letv.player.StreamingPlayerCallback;

/**
 * Player status codes arrive on the player's threads; they go to the view's handler on the UI
 * thread.
 */
class VideoViewPlayerCallback implements StreamingPlayerCallback {
    final VideoView videoView;

    VideoViewPlayerCallback(VideoView view) {
        videoView = view;
    }

    @Override
    public void videoStatus(int what, int arg1, int arg2) {
        // The code becomes the message's what with both args kept, so order is preserved on the UI
        // thread.
        videoView.handler.obtainMessage(what, arg1, arg2).sendToTarget();
    }
}

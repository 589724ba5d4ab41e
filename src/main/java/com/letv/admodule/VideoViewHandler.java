/*
 * Reacts to numeric player messages for one VideoView, forwarding every message to the event
 * callback first. Codes 8 and 10 replay a saved seek, -1 reports the error or retries the next
 * fallback URL, 14 fits the layout, 17 records progress, and 18 stops playback and signals
 * completion.
 */
package com.letv.admodule;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.letv.util.ScreenUtils;

class VideoViewHandler extends Handler {
	final VideoView videoView;

	VideoViewHandler(VideoView view) {
		videoView = view;
	}

	@Override
	public void handleMessage(Message message) {
		if(videoView.eventCallback != null) {
			videoView.eventCallback.onEvent(message.what);
		}
		switch(message.what) {
		default:
			break;

		case 8:
			// Code 8 replays the seek only for player types 2 and 3, while code 10 does so for
			// every type.
			if(videoView.playerType == 3 || videoView.playerType == 2) {
				videoView.stopReason = 10;
				videoView.recoverSeekTime();
			}
			return;

		case 10:
			videoView.stopReason = 10;
			videoView.recoverSeekTime();
			return;

		// player error: try the next url, else stop
		case -1:
			if(videoView.adStatus != null) {
				videoView.adStatus.onError();
			} else {
				// urlIndex advances before each retry, so each fallback URL is tried once; after
				// the last one, playback stops and a toast is shown.
				if(videoView.urlList != null && videoView.urlIndex < videoView.urlList.size()) {
					videoView.url = videoView.urlList.get(videoView.urlIndex);
					videoView.urlIndex = videoView.urlIndex + 1;
					Log.e("VideoView", (new StringBuilder("[\u91CD\u8BD5]==== url:")).append(videoView.url).toString());
					videoView.restartPlay(videoView.url, false);
				} else {
					videoView.stopIfPlaying();
					Toast.makeText(videoView.context, "\u4EB2\uFF0C\u64AD\u653E\u5668\u4E0D\u8BA4\u8BC6\u4F60\uFF0C\u65E0\u6CD5\u64AD\u653E", Toast.LENGTH_SHORT).show();
				}
			}
			return;

		// rendering started
		case 14:
			// In portrait the view is reset to the portrait box before the one-time video fit.
			if(!ScreenUtils.isLandscape(videoView.context)) {
				videoView.setLayoutParams(new RelativeLayout.LayoutParams(videoView.portraitWidth, videoView.portraitHeight));
			}
			if(videoView.needsAdjust) {
				videoView.adjustVideo();
			}
			return;

		// progress updated
		case 17:
			videoView.currentSeconds = (int)videoView.player.playerGetCurrentPosition();
			if(videoView.playerType == 1 && videoView.seekCount == 2) {
				videoView.seekCount = videoView.seekCount + 1;
			}
			return;

		// playback completed
		case 18:
			videoView.stopReason = 18;
			videoView.stopPlay();
			if(videoView.listener != null) {
				videoView.listener.onComplete();
			}
			return;

		case 2:
			Log.d("VideoView", "[Handler] buffer");
			break;

		case 3:
			Log.d("VideoView", "[Handler] buffer end");
			if(videoView.seekCount == 3) {
				Log.v("VideoView", "[loading][seek] loading hide");
			}
			break;
		}
		return;
	}
}

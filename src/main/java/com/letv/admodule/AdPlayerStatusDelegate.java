package com.letv.admodule;

import android.graphics.Rect;

import com.letv.adlib.sdk.utils.IPlayerStatusDelegate;

class AdPlayerStatusDelegate implements IPlayerStatusDelegate {

	final VideoAdView adView;

	AdPlayerStatusDelegate(VideoAdView adview) {
		adView = adview;
	}

	@Override
	public void WriteLog(String tag, String level, String msg) {
	}

	@Override
	public void pauseVideo() {
	}

	@Override
	public void resumeVideo() {
	}

	@Override
	public Rect getPlayerRect() {
		return null;
	}

	@Override
	public int getCurADPlayerCurTime() {
		// Converts the seconds played of the current ad to ms; for example 5 becomes 5000. The other
		// members return empty or zero values.
		return adView.getCurrentAdPosition() * 1000;
	}

	@Override
	public int getVideoCurrentTime() {
		return 0;
	}
}

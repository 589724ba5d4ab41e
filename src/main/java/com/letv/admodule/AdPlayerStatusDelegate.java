package com.letv.admodule;

import android.graphics.Rect;

import com.letv.adlib.sdk.utils.IPlayerStatusDelegate;

class AdPlayerStatusDelegate implements IPlayerStatusDelegate {

	final VideoAdView adView;

	AdPlayerStatusDelegate(VideoAdView adview) {
		adView = adview;
	}

	@Override
	public void WriteLog(String s, String s1, String s2) {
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
		// Converts the seconds remaining to ms; for example 5 becomes 5000. The other members
		// return empty or zero values.
		return adView.getRemainingDuration() * 1000;
	}

	@Override
	public int getVideoCurrentTime() {
		return 0;
	}
}

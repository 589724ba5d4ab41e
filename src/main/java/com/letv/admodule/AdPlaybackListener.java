/*
 * Forwards playback callbacks from the video view to the ad view. Pause and resume raise ad events
 * 5 and 6 unless the ad is flagged as playing, each call clears that flag, and completion ends the
 * ad.
 */
package com.letv.admodule;

class AdPlaybackListener implements PlaybackListener {
    final AdView adView;

    AdPlaybackListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onPause() {
        if(adView.adListener != null && !adView.playing) {
            adView.adListener.onEvent(5);
        }
        adView.playing = false;
    }

    @Override
    public void onUrlChanged(String url) {
    }
    
    @Override
    public void onResume() {
        if(adView.adListener != null && !adView.playing) {
            adView.adListener.onEvent(6);
        }
        adView.playing = false;    	
    }

	@Override
	public void onComplete() {
		adView.onAdFinished();
	}
}

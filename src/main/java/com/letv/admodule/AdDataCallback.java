package com.letv.admodule;

import com.lecloud.ad.NetworkUtils;
import com.lecloud.ad.model.AdItem;

import java.util.ArrayList;

/**
 * Takes the answer of the ad request: no ad reports event 4, else the ads start playing and the
 * countdown starts from their total length.
 */
class AdDataCallback implements NetworkUtils.AdCallback {
    final VideoAdView adView;

    AdDataCallback(VideoAdView adview) {
        adView = adview;
    }

    @Override
    public void onAdData(String url, ArrayList<AdItem> ads) {
        // A null URL, a null list and an empty list all count as no ad.
        if (url == null || ads == null || ads.isEmpty()) {
            if (adView.adListener != null) {
                adView.adListener.onEvent(4);
            }
            return;
        }
        // Countdown total is the sum of all durations, e.g. 5 + 10 = 15.
        int total = 0;
        for (AdItem ad : ads) {
            total += ad.duration;
        }
        adView.adList = ads;
        adView.totalDuration = total;
        adView.adUrl = url;
        // Fields are set before the first tick so the countdown starts from the new total.
        adView.onTimerTick();
        adView.videoView.play(url);
    }
}

/*
 * Turns numeric message codes into calls on the ad view's status manager and countdown timer,
 * reading and replacing that manager directly on the ad view.
 */
package com.letv.admodule;

import android.os.Handler;
import android.os.Message;

import com.letv.adlib.managers.status.ad.AdStatusManager;

class AdMessageHandler extends Handler {
    final AdView adView;

    AdMessageHandler(AdView adview) {
        adView = adview;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case -1:
            // ad load error
            if(adView.statusManager != null)
                adView.statusManager.onAdLoadError();
            break;
        case 8:
            // Creates the tracker for the first ad only once, so repeated code 8 messages are
            // ignored; adList must not be empty here or get(0) throws.
            if(adView.statusManager == null)
            {
                adView.statusManager = new AdStatusManager(adView.adList.get(0).adElement);
                adView.statusManager.onAdPlayStart();
            }
            break;
        case 19:
            adView.stopTimer();
            if(adView.statusManager != null)
                adView.statusManager.onAdPlayComplete();
            break;
        // Codes 2 and 3 pause and resume the countdown without touching the tracker.
        case 2:
            adView.pauseTimer();
            break;
        case 3:
            adView.resumeTimer();
            break;
        default:
            break;
        }
    }
}

/*
 * Click handler that hides the picture-in-picture selector, shows the half-screen one and toggles
 * full screen on the ad's video view.
 */
package com.letv.admodule;

import android.view.View;

class AdCollapseListener implements View.OnClickListener {
    final AdView adView;

    AdCollapseListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        adView.pipFullSelector.setVisibility(View.GONE);
        adView.halfFullSelector.setVisibility(View.VISIBLE);
        // setAdContainer must run before the toggle so the container's params are captured for
        // later restore.
        adView.videoView.setAdContainer(adView);
        adView.videoView.toggleFullScreen();
    }
}

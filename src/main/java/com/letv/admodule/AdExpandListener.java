/*
 * Click handler that does the reverse of the collapse listener: it shows the picture-in-picture
 * selector, hides the half-screen one and toggles full screen.
 */
package com.letv.admodule;

import android.view.View;

class AdExpandListener implements View.OnClickListener {

    final AdView adView;

    AdExpandListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        adView.pipFullSelector.setVisibility(View.VISIBLE);
        adView.halfFullSelector.setVisibility(View.GONE);
        adView.videoView.setAdContainer(adView);
        adView.videoView.toggleFullScreen();
    }
}

package com.letv.admodule;

import android.view.View;

class AdExpandListener implements android.view.View.OnClickListener {

    final AdView adView;

    AdExpandListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        // Shows the pip selector and hides the half-full one, then toggles based on the current
        // orientation.
        adView.pipFullSelector.setVisibility(0);
        adView.halfFullSelector.setVisibility(8);
        adView.videoView.setAdContainer(adView);
        adView.videoView.toggleFullScreen();
    }
}

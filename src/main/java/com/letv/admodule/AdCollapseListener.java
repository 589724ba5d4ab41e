package com.letv.admodule;

import android.view.View;

class AdCollapseListener implements android.view.View.OnClickListener {
    final AdView adView;

    AdCollapseListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        // Shows the half-full selector and hides the pip one, then toggles based on the current
        // orientation.
        adView.pipFullSelector.setVisibility(8);
        adView.halfFullSelector.setVisibility(0);
        adView.videoView.setAdContainer(adView);
        adView.videoView.toggleFullScreen();
    }
}

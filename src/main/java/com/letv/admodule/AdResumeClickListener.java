package com.letv.admodule;

import android.view.View;

class AdResumeClickListener implements android.view.View.OnClickListener {
    final AdView adView;

    AdResumeClickListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        adView.soundOffIcon.setVisibility(8);
        adView.soundOnIcon.setVisibility(0);
        // Restores the volume saved by the mute listener. Before any mute, pendingIndex holds its
        // default.
        adView.setVolume(adView.pendingIndex);
    }
}

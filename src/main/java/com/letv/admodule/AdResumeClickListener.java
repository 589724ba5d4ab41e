package com.letv.admodule;

import android.view.View;

class AdResumeClickListener implements View.OnClickListener {
    final AdView adView;

    AdResumeClickListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        adView.soundOffIcon.setVisibility(View.GONE);
        adView.soundOnIcon.setVisibility(View.VISIBLE);
        // Restores the volume saved by the mute listener. Before any mute, savedVolume holds its
        // default.
        adView.setVolume(adView.savedVolume);
    }
}

package com.letv.admodule;

import android.view.View;

class AdPauseClickListener implements android.view.View.OnClickListener {

    final AdView adView;

    AdPauseClickListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        adView.soundOnIcon.setVisibility(8);
        adView.soundOffIcon.setVisibility(0);
        // The volume is saved in pendingIndex before muting so the resume listener can restore it.
        adView.pendingIndex = adView.getVolume();
        adView.setVolume(0);
    }
}

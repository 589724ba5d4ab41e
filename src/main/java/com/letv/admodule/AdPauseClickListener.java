package com.letv.admodule;

import android.view.View;

class AdPauseClickListener implements View.OnClickListener {

    final AdView adView;

    AdPauseClickListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        adView.soundOnIcon.setVisibility(View.GONE);
        adView.soundOffIcon.setVisibility(View.VISIBLE);
        // The volume is saved in savedVolume before muting so the resume listener can restore it.
        adView.savedVolume = adView.getVolume();
        adView.setVolume(0);
    }
}

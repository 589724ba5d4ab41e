/*
 * Like AdClickListener, sends each tap on its view to the ad view's handleClick.
 */
package com.letv.admodule;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
    final AdView adView;

    VideoClickListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        adView.handleClick();
    }
}

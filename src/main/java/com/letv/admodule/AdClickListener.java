/*
 * Sends each tap on the view it is set on to the ad view's handleClick.
 */
package com.letv.admodule;

import android.view.View;

class AdClickListener implements View.OnClickListener {
    final AdView adView;

    AdClickListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        adView.handleClick();
    }
}

/*
 * In landscape it sets the selectors as the expand listener does and toggles full screen, which
 * returns to portrait; otherwise it finishes the context, which must be an Activity.
 */
package com.letv.admodule;

import android.app.Activity;
import android.view.View;

import com.letv.util.ScreenUtils;

class BackOrExpandListener implements View.OnClickListener {
    final AdView adView;

    BackOrExpandListener(AdView adview) {
        adView = adview;
    }

    @Override
    public void onClick(View view) {
        if(ScreenUtils.isLandscape(adView.context)) {
            adView.pipFullSelector.setVisibility(View.VISIBLE);
            adView.halfFullSelector.setVisibility(View.GONE);
            adView.videoView.setAdContainer(adView);
            adView.videoView.toggleFullScreen();
        } else {
            ((Activity)adView.context).finish();
        }
    }
}

/*
 * Finishes the owning web view activity whenever the view it is set on is tapped.
 */
package com.letv.admodule;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final WebViewActivity activity;

    BackButtonListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}

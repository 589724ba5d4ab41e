package com.letv.admodule;

import android.view.View;

class BackButtonListener implements android.view.View.OnClickListener {
    final WebViewActivity activity;

    BackButtonListener(WebViewActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}

package com.letv.admodule;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links inside the ad page open in the same view.
 */
class WebViewClientImpl extends WebViewClient {
    final WebViewActivity activity;

    WebViewClientImpl(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loaded here and true returned, so no link leaves for an outside browser.
        view.loadUrl(url);
        return true;
    }
}

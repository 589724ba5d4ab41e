/*
 * Holds its activity but overrides nothing, so WebChromeClient's default behaviour applies
 * unchanged.
 */
package com.letv.admodule;

import android.webkit.WebChromeClient;

class WebViewChromeClient extends WebChromeClient {
    final WebViewActivity activity;

    WebViewChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }
}

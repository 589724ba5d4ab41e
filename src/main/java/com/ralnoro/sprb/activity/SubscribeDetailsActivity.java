/*
 * Shows the web page of one subscription, parsed from the JSON "subscribe" extra, in a WebView
 * titled with its source name. Unless the "last" extra is true, the right action-bar button opens
 * SubscribeListActivity for a result. A reported "dataChange" sets a flag, and myfinish returns it
 * to this screen's caller when the user leaves through the back button or the back key. setWebView
 * defers image loading until the page finishes and reveals the WebView only when progress reaches
 * 100; the lifecycle methods pause and resume the WebView, then detach and destroy it.
 */
package com.ralnoro.sprb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.Subscribe;
import com.ralnoro.sprb.utils.JsonParser;

@ContentView(R.layout.activity_subscribe_details_layout)
public class SubscribeDetailsActivity extends ActionBarBaseActivity {

    @ViewInject(R.id.activity_subscribe_details_layout_WebView)
    private WebView activity_subscribe_details_layout_WebView;
    private WebSettings webSettings;

    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    @ViewInject(R.id.framelayout)
    private FrameLayout framelayout;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;

    /**
     * Request code that lets onActivityResult recognise the list screen's result.
     */
    private static final int SUBSCRIBE_LIST_REQUEST = 1013;
    /**
     * last hides the list button. change becomes true once the list screen reports a data change
     * and is never reset, so the caller still sees it after several visits.
     */
    private boolean last, change;
    private Subscribe mSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        Intent intent = getIntent();
        // mSubscribe may be null, in which case the URL and the title below fall back to empty
        // strings.
        mSubscribe = JsonParser.parseJsonStrToBean(intent.getStringExtra("subscribe"), Subscribe.class);
        last = intent.getBooleanExtra("last", false);
        settingActionBar();
        setWebView();
        activity_subscribe_details_layout_WebView.loadUrl(mSubscribe == null ? "" : mSubscribe.getUrl());

    }

    private void settingActionBar() {

        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscribeDetailsActivity.this.myfinish();
            }
        });


        if (last) {
            right.setVisibility(View.GONE);
        } else {
            right.setVisibility(View.VISIBLE);
            right.setImageResource(R.drawable.comment_icon);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SubscribeDetailsActivity.this, SubscribeListActivity.class);
                    // Passes on the same raw JSON extra rather than re-serialising mSubscribe.
                    intent.putExtra("subscribe", getIntent().getStringExtra("subscribe"));
                    startActivityForResult(intent, SUBSCRIBE_LIST_REQUEST);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                }
            });
        }

        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(mSubscribe == null ? "" : mSubscribe.getSourcename());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {

        //WebView加载web资源
        webSettings = activity_subscribe_details_layout_WebView.getSettings();

        // Enables JavaScript, plugins, DOM storage and script-opened windows for the loaded page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 不加载图片
        webSettings.setLoadsImagesAutomatically(false);
        //适应屏幕宽高
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Together with overview mode, this lays the page out at its wide viewport and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);

        activity_subscribe_details_layout_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Images are turned on only after the page finishes, so the text renders first.
                webSettings.setLoadsImagesAutomatically(true);
            }
        });

        // Clears the cache, history and form data so each opening starts fresh.
        activity_subscribe_details_layout_WebView.clearCache(true);
        activity_subscribe_details_layout_WebView.clearHistory();
        activity_subscribe_details_layout_WebView.clearFormData();

        activity_subscribe_details_layout_WebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Only full progress swaps the placeholder image and the progress bar for the
                // WebView.
                if (100 == newProgress) {
                    activity_subscribe_details_layout_WebView.setVisibility(View.VISIBLE);
                    webview_null_iv.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SUBSCRIBE_LIST_REQUEST) {
            // Only a true dataChange sets the flag; a false value never clears an earlier true.
            boolean dataChanged = data.getBooleanExtra("dataChange", false);
            if (dataChanged) change = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes through myfinish so that the dataChange result is returned, just as
        // with the action-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            myfinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void myfinish() {
        // Reuses the launching intent as the result data, adding the dataChange flag to it.
        setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity's pause and resume to the WebView.
        activity_subscribe_details_layout_WebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity_subscribe_details_layout_WebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent and emptied before destroy() is called.
        framelayout.removeView(activity_subscribe_details_layout_WebView);
        activity_subscribe_details_layout_WebView.removeAllViews();
        activity_subscribe_details_layout_WebView.destroy();

    }
}

/*
 * Shows one PeopleVoice item in a WebView: the item arrives as a JSON string in the Intent extra
 * "peopleVoice", is parsed to a bean, and supplies both the page URL and the action bar title. If
 * parsing yields null, an empty URL and an empty title are used. The left action bar button closes
 * the screen, and the page stays hidden behind a placeholder and progress bar until loading
 * completes.
 */
package com.ralnoro.sprb.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.PeopleVoice;
import com.ralnoro.sprb.utils.JsonParser;

@ContentView(R.layout.activity_subscribe_details_layout)
public class PeopleVoiceDetailsActivity extends ActionBarBaseActivity {
    private PeopleVoice peopleVoice;
    @ViewInject(R.id.activity_subscribe_details_layout_WebView)
    private WebView activity_subscribe_details_layout_WebView;
    @ViewInject(R.id.webview_null_iv)
    private ImageView webview_null_iv;
    private WebSettings webSettings;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        String json = getIntent().getStringExtra("peopleVoice");
        peopleVoice = JsonParser.parseJsonStrToBean(json, PeopleVoice.class);
        settingActionBar();
        setWebView();
        activity_subscribe_details_layout_WebView.loadUrl(peopleVoice == null ? "" : peopleVoice.getUrl());
    }

    private void settingActionBar() {
        left.setVisibility(View.VISIBLE);
        left.setImageResource(R.drawable.back_icon);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
            }
        });
        right.setVisibility(View.GONE);

        // The title is the item's getCart value.
        actionBarTitle.setVisibility(View.VISIBLE);
        actionBarTitle.setText(peopleVoice == null ? "" : peopleVoice.getCart());
    }

    /**
     * 配制WebView
     */
    private void setWebView() {
        webSettings = activity_subscribe_details_layout_WebView.getSettings();
        // JavaScript is left at the WebView default here; images stay off until onPageFinished
        // enables them, so text appears first.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置默认允许JS弹窗
        webSettings.setLoadsImagesAutomatically(false); // 设置暂时关闭图片下载
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置自适应屏幕

        activity_subscribe_details_layout_WebView
                .setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        webSettings.setLoadsImagesAutomatically(true);
                    }
                });
        // Cache, history and form data are cleared before the first load.
        activity_subscribe_details_layout_WebView.clearCache(true);
        activity_subscribe_details_layout_WebView.clearHistory();
        activity_subscribe_details_layout_WebView.clearFormData();

        activity_subscribe_details_layout_WebView
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // At 100 percent the WebView is shown and both the placeholder image and
                        // the progress bar are hidden; lower values change nothing.
                        if (100 == newProgress) {
                            activity_subscribe_details_layout_WebView
                                    .setVisibility(View.VISIBLE);
                            webview_null_iv.setVisibility(View.GONE);
                            progressbar.setVisibility(View.GONE);
                        }
                    }
                });
    }
}

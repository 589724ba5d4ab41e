/*
 * Shows a web page under a title bar. onCreate inflates the layout and configures the WebView for
 * zoomable, wide-viewport, uncached pages with JavaScript on. It then attaches the chrome client,
 * the page client and the back-button listener, and loads the title and url passed as intent
 * extras. initViews must run first, because the later steps use the views it looks up.
 */
package com.letv.admodule;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class WebViewActivity extends Activity {
	private String title;
	private String url;
	private TextView titleView;
	private ImageView backButton;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initViews();
		setListeners();
		loadContent();
	}

	protected void initViews() {
		webView = (WebView) findViewById(R.id.webView);
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.iv_back);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.clearHistory();
	}

	protected void loadContent() {
		Bundle extras = this.getIntent().getExtras();
		// With no extras, neither the title nor the page is set.
		if (extras != null) {
			// Any exception while reading the title falls back to an empty title.
			try {
				title = extras.getString("title");
			} catch (Exception e) {
				title = "";
			}
			titleView.setText(title);
			url = extras.getString("url");
			webView.loadUrl(url);
		}
	}

	protected void setListeners() {
		webView.setWebChromeClient(new WebViewChromeClient(WebViewActivity.this));
		webView.setWebViewClient(new WebViewClientImpl(WebViewActivity.this));
		backButton.setOnClickListener(new BackButtonListener(WebViewActivity.this));
	}
}

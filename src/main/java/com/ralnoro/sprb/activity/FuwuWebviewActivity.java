/*
 * Opens the URL from the "reurl" extra in a WebView with JavaScript and DOM storage on. The title
 * is the "name" extra, or the app name when that extra is null or empty. Both the title bar's back
 * arrow and the system back key step back through the page history before closing the screen.
 */
package com.ralnoro.sprb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;

/**
 * 服务页面: the web page of a service ("reurl"), titled with its "name".
 */
@ContentView(R.layout.activity_fuwu_webview_layout)
public class FuwuWebviewActivity extends ActionBarBaseActivity {

	@ViewInject(R.id.fuwu_webview)
	private WebView fuwu_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		String name = getIntent().getStringExtra("name");
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(TextUtils.isEmpty(name) ? getString(R.string.app_name) : name);
		fuwu_webview.getSettings().setJavaScriptEnabled(true);
		fuwu_webview.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps followed links loading inside this WebView rather than
		// handing them to another app.
		fuwu_webview.setWebViewClient(new WebViewClient());
		fuwu_webview.loadUrl(getIntent().getStringExtra("reurl"));
	}

	/** Back goes back in the page's history first. */
	@Override
	public void onBackPressed() {
		if (fuwu_webview.canGoBack()) {
			fuwu_webview.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
		}
	}
}

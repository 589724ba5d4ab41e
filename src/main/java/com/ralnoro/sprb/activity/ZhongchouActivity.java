/*
 * Shows a single web page in a WebView, with a loading dialog and a back button in the action bar.
 * onCreate injects the annotated views and then calls setWebView, which sets up the WebView and
 * its clients and shows the dialog. It then loads the page and sets up the action bar. Images are
 * held back until the page finishes loading. The chrome client's progress callback reveals the
 * WebView and closes the dialog at 100 percent.
 */
package com.ralnoro.sprb.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.fragment.ProgressDialogFragment;

@ContentView(R.layout.fragment_zhong_chou_layout)
public class ZhongchouActivity  extends ActionBarBaseActivity{

	@ViewInject(R.id.progressbar_jmt)
	private ProgressBar progressbar;
	@ViewInject(R.id.fuwu_webview_jmt)
	private WebView fuwu_webview;
	@ViewInject(R.id.webview_null_iv_jmt)
	private ImageView webview_null_iv;
	private WebSettings webSettings;
	
	private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";
	private ProgressDialogFragment myDialog;
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before setWebView, because that method reads fuwu_webview and the
		// other annotated fields.
		ViewUtils.inject(this);
		setWebView();
		// The page is loaded after setWebView so that the settings and clients installed there
		// already apply to this load.
		fuwu_webview.loadUrl("http://m.portal.example/api/a/link.ashx?db=daqing"); 
		settingActionBar();
	}
	private void settingActionBar() {
		// left and right come from ActionBarBaseActivity; only the left one is used here, as a
		// back button.
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				// Both the back icon and the back key finish with RESULT_OK, so the caller sees
				// the same result either way.
				setResult(RESULT_OK);
				finish();
				
			}
		});
		right.setVisibility(View.GONE);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void setWebView(){
		webSettings=fuwu_webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Images are skipped during loading so that text shows first; onPageFinished turns image
        // loading back on.
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);  
        webSettings.setLoadWithOverviewMode(true);   
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
		
        fuwu_webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view,String url){
                super.onPageFinished(view,url);
                webSettings.setLoadsImagesAutomatically(true);
            }
		});
        // Cache, history and form data are cleared before the first load, so each opening of this
        // activity starts from a fresh page state.
        fuwu_webview.clearCache(true);
        fuwu_webview.clearHistory();
        fuwu_webview.clearFormData();
        
        fuwu_webview.setWebChromeClient(new WebChromeClient() { 
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a progress of 100 swaps the placeholder and progress bar for the page and
				// closes the loading dialog, if one was created, even after the state was saved.
				if(100==newProgress){
					fuwu_webview.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
					webview_null_iv.setVisibility(View.GONE);
					if(null!=myDialog)
						myDialog.dismissAllowingStateLoss();
				}
			}

		});
        
        // The dialog is shown only after the chrome client is set, because that client is what
        // dismisses it when progress reaches 100.
        dialogShow(); 
	}
	private void dialogShow(){
		// The dialog fragment is created once and kept in myDialog; each call adds it under the
		// same tag with a commit that tolerates state loss.
		if(null == myDialog){
			myDialog = ProgressDialogFragment.newInstance(getString(R.string.loading_str));
		}
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.add(myDialog, ALERT_LOGING_DIALOG_TAG);
		ft.commitAllowingStateLoss(); 
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; every other key is passed to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Hosts a JavaScript-bridge web view showing a shopping page and answers two calls from that page:
 * appMemberLogin returns the signed-in user id, first sending the user through LoginActivity when
 * nobody is signed in, and appMemberShare fills the share fields and opens a share board. The
 * pending login callback is kept in loginFunction until onActivityResult hands back the id from
 * the login screen. Share data flows from the page into title, des, sharelink and shareImage, and
 * the board's click handler reads them when the user picks a platform.
 */
package com.ralnoro.sprb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.LoginActivity;
import com.ralnoro.sprb.model.ShareInfo;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.JsonParser;
import com.wpl.jsbridge.BridgeHandler;
import com.wpl.jsbridge.BridgeWebView;
import com.wpl.jsbridge.BridgeWebViewClient;
import com.wpl.jsbridge.CallBackFunction;
import com.wpl.jsbridge.DefaultHandler;

public class MallFragment extends Fragment{
	 /**
	  * Request code that onActivityResult matches to recognise the login screen's result.
	  */
	 private static final int LOGIN_REQUEST = 1005;
	 @ViewInject(R.id.right_image)
	 private ImageView right;
	 @ViewInject(R.id.actionbar_title)
	 private TextView actionBarTitle;
	 @ViewInject(R.id.webview_null_iv)
	 private ImageView webview_null_iv;
	 @ViewInject(R.id.left_image)
	 private ImageView left;
	 @ViewInject(R.id.fuwu_webview)
	 private BridgeWebView fuwu_webview;
	 @ViewInject(R.id.progressbar)
	 private ProgressBar progressbar;
	 private WebSettings webSettings;
	 private String link;
	 private ImageView load_failure_image;
	 private UMImage shareImage;
	 private String title,des,sharelink;
	 private UMShareListener mUMShareListener; 
	 /**
	  * Platforms offered on the share board, in display order.
	  */
	 final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};
	 private ShareAction mShareAction;
	 /**
	  * Set only while a login started by the page is pending, and cleared once it is answered.
	  */
	 private CallBackFunction loginFunction;// 登录后把用户id交给页面
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mall_layout, container,false);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigates back in the web view's own history rather than leaving the fragment.
				fuwu_webview.goBack();
			}
		});
		right.setVisibility(View.GONE);
		this.actionBarTitle.setVisibility(View.VISIBLE);
		this.actionBarTitle.setText(getActivity().getString(R.string.mall_str));
		setWebView();
		// setWebView runs first so that the initial load already uses its settings and clients.
		fuwu_webview.loadUrl("http://mall.example/app/shopping.php?i=5");
		fuwu_webview.registerHandler("appMemberLogin", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				User user = Womedia.getInstance(getActivity()).getApp().getLoggedInUser();
				// A null user and an empty id both count as signed out.
				if(user==null||TextUtils.isEmpty(user.getUser_id())){
					// The page's callback is held until the login screen returns; a second login
					// call before then replaces it.
					loginFunction = function;
					Intent intent=new Intent(getActivity(),LoginActivity.class);
					startActivityForResult(intent, LOGIN_REQUEST);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}else{
					// Already signed in, so the id goes back to the page at once.
					function.onCallBack(user.getUser_id());
				}
			}
		});
		fuwu_webview.registerHandler("appMemberShare", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Parses the page's JSON payload into a ShareInfo.
				ShareInfo mShareInfo = JsonParser.parseJsonStrToBean(data, ShareInfo.class);
				title = mShareInfo.getTitle();
				sharelink = mShareInfo.getUrl();
				// A missing description or photo falls back to a default text and to the launcher
				// icon.
				if(TextUtils.isEmpty(mShareInfo.getDesc())){
					des = getResources().getString(R.string.share_content);
				}else{
					des = mShareInfo.getDesc();
				}
				if(TextUtils.isEmpty(mShareInfo.getPhoto())){
					shareImage = new UMImage(getActivity(), R.drawable.ic_launcher);
				}else{
					shareImage = new UMImage(getActivity(), mShareInfo.getPhoto());
				}
				// Uses mShareAction, which is assigned further down in onViewCreated before any
				// page script can call this handler.
				mShareAction.open();
			}
		});
		// Reports share results with a toast; cancel and start are ignored.
		mUMShareListener=new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(getActivity()).toast(R.string.share_suc_str);
			}
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(getActivity()).toast(R.string.share_fail_str);
			}
			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}
		  };
		mShareAction = new ShareAction(getActivity()).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
              @Override
              public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            	    // Each empty field falls back: the share link to link, and the title and
            	    // description to the app name.
            	    UMWeb umWeb = new UMWeb(TextUtils.isEmpty(sharelink)?link:sharelink);
    				umWeb.setTitle(TextUtils.isEmpty(title)?getResources().getString(R.string.app_name):title);//标题
    				umWeb.setThumb(shareImage);  //缩略图
    				umWeb.setDescription(TextUtils.isEmpty(des)?getResources().getString(R.string.app_name):des);//描述
    				// A fresh ShareAction sends to the chosen platform; the board's own action
    				// only displays the choices.
    				new ShareAction(getActivity()).setPlatform(share_media).withMedia(umWeb).setCallback(mUMShareListener).share();
              } 
	     });
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Answers the page only after a successful login it asked for, then clears the callback so
		// it is used once.
		if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK && loginFunction != null) {
			loginFunction.onCallBack(data.getStringExtra("user_id"));
			loginFunction = null;
		}
	}
	/**
	 *  设置webview
	 */
	@SuppressWarnings("deprecation")
	private void setWebView() {
		webSettings = fuwu_webview.getSettings();
		// 设置WebView支持JavaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置 允许JS 弹窗
		// Images stay off until onPageFinished turns them back on, so the page's text and layout
		// load first.
		webSettings.setLoadsImagesAutomatically(false);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// 屏幕自适应
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);

		// Bridge messages with no registered handler go to DefaultHandler.
		fuwu_webview.setDefaultHandler(new DefaultHandler());
		fuwu_webview.setWebViewClient(new BridgeWebViewClient(fuwu_webview) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webSettings.setLoadsImagesAutomatically(true);
			}
		});
		// Cache, history and form data are wiped each time setup runs, so the page is fetched
		// fresh.
		fuwu_webview.clearCache(true);
		fuwu_webview.clearHistory();
		fuwu_webview.clearFormData();
		fuwu_webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The web view and its placeholder swap only once loading reaches 100 percent.
				if(100==newProgress){
					fuwu_webview.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.GONE);
					webview_null_iv.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Calls the page-side appMemberShare handler with data and prints whatever the page returns.
	 */
	public void sendInfoToJs(String data){
		fuwu_webview.callHandler("appMemberShare",data,new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				System.out.println(data);
			}
		});
	}
}

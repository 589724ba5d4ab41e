/*
 * Shows a live page: a WebView plays the stream address passed in the launching intent, and below
 * it a two-tab ViewPager holds a live-content fragment and a comment fragment, with sharing
 * through a Umeng share board. onCreate reads every intent extra first and only then builds the
 * action bar, the share action, the web view and the pager, because each of those helpers reads
 * the fields set from the extras. When the page's player goes fullscreen, its view is moved into
 * flVideoContainer and the requested orientation is flipped; onConfigurationChanged then hides or
 * shows the title bar and toggles the window fullscreen flags. A login result arriving in
 * onActivityResult is handed to the comment fragment through change.
 */
package com.ralnoro.sprb.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.ApplyPagerAdapter;
import com.ralnoro.sprb.fragment.CommentFragment;
import com.ralnoro.sprb.fragment.LiveContentFragment;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.view.GetDeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@ContentView(R.layout.activity_live_layout)
public class LiveActivity extends ActionBarBaseActivity {
	private String title;
	private String category;
	private int pageno = 1;
	private int pagecount = Integer.MAX_VALUE;

	/**
	 * Web link sent with every share; it stays null if the launching intent has no "sharelink"
	 * extra.
	 */
	private String sharelink;
	private String des;
	private UMImage shareImage;
	private ShareAction mShareAction;
	private UMShareListener mUMShareListener;
	@ViewInject(R.id.pl_view)
	private View pl_view;
	@ViewInject(R.id.live_view)
	private View live_view;

	@ViewInject(R.id.viewpager)
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;
	private static final int LOGIN_REQUEST = 1003;
	@ViewInject(R.id.live_tv)
	private TextView live_tv;
	@ViewInject(R.id.ping_lun_tv)
	private TextView ping_lun_tv;
	private String articleId;
	@ViewInject(R.id.webview)
	private WebView webview;
	private ImageView load_failure_image;
	private BitmapUtils mBitmapUtils;
	private boolean videoType;

	/**
	 * Platforms offered on the share board that mShareAction opens.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Keeps the screen on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ViewUtils.inject(this);
		// flVideoContainer has no @ViewInject, so it is looked up by hand once the views are
		// injected.
		flVideoContainer = (FrameLayout) findViewById(R.id.flVideoContainer);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int layoutParams = (GetDeviceInfo.getScreenWidth(this) * 9) / 20;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// A missing or empty "title" extra falls back to the app name, so the action bar and
		// shares always get a non-empty title.
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_name);
		}
		category = intent.getStringExtra("category");
		sharelink = intent.getStringExtra("sharelink");
		articleId = intent.getStringExtra("articleId");
		String sharePic = intent.getStringExtra("sharePic");
		// With no "sharePic" extra the launcher icon becomes the share thumbnail; otherwise the
		// extra is given to UMImage as an image address.
		if (TextUtils.isEmpty(sharePic)) {
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		} else {
			shareImage = new UMImage(this, sharePic);
		}
		des = intent.getStringExtra("des");
		if (TextUtils.isEmpty(des)) {
			des = getResources().getString(R.string.share_content);
		}
		// These steps depend on the fields set above: the action bar uses title, the share board
		// uses sharelink, des and shareImage, and mAliUrl must be set before initWebView, because
		// initWebView loads it immediately.
		settingActionBar();
		initShare();
		mAliUrl = intent.getStringExtra("ali_url");
		initWebView();
		// Must come after category and articleId are read, because the two fragments get them as
		// arguments.
		InitViewPager();
	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.news_share_icon);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mShareAction is built by initShare during onCreate, so it exists before this
				// button can be clicked.
				mShareAction.open();
			}
		});

		actionBarTitle.setText(title);
	}

	/**
	 * The tab labels only change the page; the tab colours are then updated by
	 * MyOnPageChangeListener.onPageSelected.
	 */
	@OnClick({ R.id.live_tv, R.id.ping_lun_tv })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.live_tv:
			mPager.setCurrentItem(0);
			break;
		case R.id.ping_lun_tv:
			mPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Page 0 is the live content, with "category" as its argument, and page 1 is the comments,
	 * with articleId under "id"; OnClick, onPageSelected and change all rely on these two
	 * positions.
	 */
	public void InitViewPager() {
		fragmentList = new ArrayList<Fragment>();
		Fragment liveContentFragment = new LiveContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		liveContentFragment.setArguments(bundle);
		Fragment commentFragment = new CommentFragment();
		Bundle commentBundle = new Bundle();
		commentBundle.putString("id", articleId);
		commentFragment.setArguments(commentBundle);
		fragmentList.add(liveContentFragment);
		fragmentList.add(commentFragment);
		mPager.setAdapter(new ApplyPagerAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setCurrentItem(0);
		// The page-change listener is attached only at the end, so the highlight for the starting
		// page 0 is set here by hand.
		live_tv.setTextColor(getResources().getColor(R.color.them_color));
		live_view.setBackgroundColor(getResources().getColor(R.color.them_color));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Recolours the two tabs: the selected tab's text and underline (live_view or pl_view) get the
	 * theme colour, and the other tab turns black on white.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				live_tv.setTextColor(getResources().getColor(R.color.them_color));
				ping_lun_tv.setTextColor(getResources().getColor(R.color.black));
				live_view.setBackgroundColor(getResources().getColor(R.color.them_color));
				pl_view.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case 1:
				live_tv.setTextColor(getResources().getColor(R.color.black));
				ping_lun_tv.setTextColor(getResources().getColor(R.color.them_color));
				live_view.setBackgroundColor(getResources().getColor(R.color.white));
				pl_view.setBackgroundColor(getResources().getColor(R.color.them_color));
				break;
			}
		}
	}

	/**
	 * Failed and successful shares each show a toast; cancel and start do nothing. A click on the
	 * board builds a fresh UMWeb every time, so it uses the current title, des, shareImage and
	 * sharelink.
	 */
	public void initShare() {
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Womedia.getInstance(LiveActivity.this).toast(R.string.share_suc_str);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Womedia.getInstance(LiveActivity.this).toast(R.string.share_fail_str);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
		};
		mShareAction = new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				UMWeb web = new UMWeb(sharelink);
				// des already received its share_content fallback in onCreate, so the app-name
				// fallback here only applies if des is emptied later.
				web.setTitle(TextUtils.isEmpty(title) ? LiveActivity.this.getResources().getString(R.string.app_name) : title);// 标题
				web.setThumb(shareImage); // 缩略图
				web.setDescription(TextUtils.isEmpty(des) ? LiveActivity.this.getResources().getString(R.string.app_name) : des);// 描述
				// The board only picks a platform; this second ShareAction sends to the chosen
				// share_media, and results are reported to mUMShareListener.
				new ShareAction(LiveActivity.this).withText(des).withMedia(web).setPlatform(share_media).setCallback(mUMShareListener).share();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to UMShareAPI so the share callbacks fire after returning from the
		// target app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// A successful login result must carry an intent, which LoginActivity builds with
		// "user_id"; that id goes to the comment page.
		if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
			change(data.getStringExtra("user_id"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so that its page and playback stop along
		// with the activity.
		if (webview != null)
			webview.destroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the title bar and makes the window fullscreen; portrait undoes both.
		// Other orientation values change nothing.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE: // 横屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titlebar.setVisibility(View.GONE);
			break;
		case Configuration.ORIENTATION_PORTRAIT: // 竖屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			titlebar.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Gets the fragment at position 1 from the adapter, which must be a CommentFragment or the
	 * cast fails, sends the comment as userId, then switches to the comment tab.
	 */
	public void change(String userId) {
		ApplyPagerAdapter adapter = (ApplyPagerAdapter) mPager.getAdapter();
		CommentFragment commentFragment = (CommentFragment) adapter.instantiateItem(mPager, 1);
		commentFragment.sendComment(userId);
		mPager.setCurrentItem(1);
	}

	/**
	 * True only in landscape; portrait and undefined orientations give false.
	 */
	public boolean isScreenChange() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Stream page address from the "ali_url" extra; initWebView loads it.
	 */
	private String mAliUrl;
	private boolean mUseHls = false;
	private FrameLayout flVideoContainer;

	private void initWebView() {
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Images are switched off while the page loads.
		settings.setLoadsImagesAutomatically(false);
		settings.setDomStorageEnabled(true);
		settings.setBlockNetworkImage(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The later setCacheMode call wins, so LOAD_DEFAULT is the mode in effect.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setPluginState(WebSettings.PluginState.ON);
		// setMixedContentMode only exists from API 21, so older devices keep their default.
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// images are held back until the page has finished loading
				settings.setLoadsImagesAutomatically(true);
			}

			// Every link the page follows is loaded in this same WebView instead of being handed
			// to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webview.setWebChromeClient(new MyWebChromeClient());
		webview.loadUrl(mAliUrl);
	}

	/**
	 * Entering fullscreen video hides the WebView and shows the page's player view inside
	 * flVideoContainer; exiting reverses this. Both calls go through fullScreen, so entering from
	 * portrait turns the screen to landscape and exiting turns it back.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		WebChromeClient.CustomViewCallback mCallback;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			fullScreen();
			webview.setVisibility(View.GONE);
			flVideoContainer.setVisibility(View.VISIBLE);
			flVideoContainer.addView(view);
			mCallback = callback;
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			fullScreen();
			webview.setVisibility(View.VISIBLE);
			flVideoContainer.setVisibility(View.GONE);
			// Removes the player view so the next onShowCustomView starts with an empty container.
			flVideoContainer.removeAllViews();
			super.onHideCustomView();
		}
	}

	/**
	 * Toggles the orientation instead of always going fullscreen: portrait requests landscape, and
	 * any other orientation requests portrait.
	 */
	private void fullScreen() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Holds the activity only through a WeakReference so queued messages do not keep it alive;
	 * message what 0 hides the title bar and any other value shows it.
	 */
	static class MyHandler extends Handler {
		WeakReference<LiveActivity> mActivityReference;

		MyHandler(LiveActivity activity) {
			mActivityReference = new WeakReference<LiveActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final LiveActivity activity = mActivityReference.get();
			// The activity may already have been collected, in which case the message is ignored.
			if (activity != null) {
				if (msg.what == 0) {
					mActivityReference.get().titlebar.setVisibility(View.GONE);
				} else {
					mActivityReference.get().titlebar.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}

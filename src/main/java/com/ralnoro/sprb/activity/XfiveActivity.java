/*
 * Shows a web page in an X5 web view, framed by a custom action bar and a bottom bar for sharing,
 * bookmarking ("collection") and commenting on the item named by the "id" extra. onCreate copies
 * the intent extras into fields, injects the views and loads the link. It also builds the share
 * board and registers a JavaScript bridge named "Android" that switches video playback presets.
 * Bookmarking and commenting need a logged-in user; without one they open LoginActivity for a
 * result, and onActivityResult re-reads the user and retries the action. Both network calls share
 * one progress dialog, and the bookmark call reads clickView to know which of two icons to update
 * and re-enable.
 */
package com.ralnoro.sprb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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
import com.ralnoro.sprb.model.Collection;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.SPCommonUtil;
import com.ralnoro.sprb.x5.WebViewJavaScriptFunction;
import com.ralnoro.sprb.x5.X5WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.filechooser_layout)
public class XfiveActivity extends AppCompatActivity {
	private String id;
	private String link;
	private String title;
	private String sharelink;
	private UMImage shareImage;
	private String des;
	private ShareAction mShareAction;
	private ActionBar mActionBar;
	protected ImageView left;
	protected ImageView right;
	protected ProgressDialog progressDialog;
	@ViewInject(R.id.activity_news_webview_layout_collection_iv)
	private ImageView activity_news_webview_layout_collection_iv;
	private ImageView right2;
	/**
	 * When true, the action bar's right icon opens the comment list and the bottom comment bar
	 * stays visible; when false, the right icon opens the share board and the bottom bar is
	 * hidden.
	 */
	private boolean iscomment;
	/**
	 * Records which of the two bookmark icons started the current request; the request callbacks
	 * use it to pick the icon image to change and the view to make clickable again.
	 */
	private ImageView clickView;
	private User user;
	private DbUtils db;
	@ViewInject(R.id.comment_content_et1)
	private EditText comment_content_et;
	@ViewInject(R.id.send_comment_tv)
	private TextView send_comment_tv;
	@ViewInject(R.id.activity_news_webview_layout_share_ly)
	private LinearLayout activity_news_webview_layout_share_ly;
	@ViewInject(R.id.activity_news_webview_layout_bottom_layout)
	private LinearLayout activity_news_webview_layout_bottom_layout;
	/**
	 * Request codes handed to LoginActivity; onActivityResult switches on them to decide whether
	 * to retry the bookmark or the comment after login.
	 */
	private static final int COLLECT_LOGIN_REQUEST = 1005;
	private static final int SEND_LOGIN_REQUEST = 1007;
	private static final int FILECHOOSER_RESULTCODE = 1016;
	private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1017;
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	X5WebView webView;

	/**
	 * The four platforms offered on the share board opened by the share icons.
	 */
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the stored flag is on, a zero-saturation colour matrix on a hardware layer of the
		// decor view draws the whole window in grayscale.
		if (SPCommonUtil.getDeathGrey(getApplicationContext())){
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE,paint);
		}
		super.onCreate(savedInstanceState);

		ViewUtils.inject(this);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		link = intent.getStringExtra("link");
		title = intent.getStringExtra("title");
		// A missing or empty title falls back to the app name, so the share card always has a
		// title.
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_name);
		}

		sharelink = intent.getStringExtra("sharelink");

		String sharePic = intent.getStringExtra("sharePic");

		// Without a picture URL, the launcher icon is used as the share thumbnail.
		if (TextUtils.isEmpty(sharePic)) {
			shareImage = new UMImage(this, R.drawable.ic_launcher);
		} else {
			shareImage = new UMImage(this, sharePic);
		}

		des = intent.getStringExtra("des");

		if (TextUtils.isEmpty(des)) {
			des = getResources().getString(R.string.share_content);
		}

		iscomment = intent.getBooleanExtra("iscomment", false);

		mActionBar = getSupportActionBar();
		// The database handle has to be set before initActionBar, which queries it for an existing
		// bookmark.
		db = Womedia.getInstance(XfiveActivity.this).getApp().getDb();
		initActionBar(mActionBar);

		webView =  (X5WebView) findViewById(R.id.web_filechooser);

		webView.loadUrl(link);

		// The watcher swaps the share button for the send button as soon as the comment text is
		// non-blank.
		comment_content_et.addTextChangedListener(mTextWatcher);


		// Assigned here so the field is set before any share can start; the share board callback
		// reads this field at click time.
		mUMShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA share_media) {
				Womedia.getInstance(XfiveActivity.this).toast(R.string.share_suc_str);
			}

			@Override
			public void onError(SHARE_MEDIA share_media, Throwable throwable) {
				Womedia.getInstance(XfiveActivity.this).toast(R.string.share_fail_str);
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media) {

			}

			@Override
			public void onStart(SHARE_MEDIA share_media) {

			}
		};

		// Each board click builds a fresh UMWeb card from sharelink, title, thumbnail and
		// description, then a second ShareAction posts it to the chosen platform with
		// mUMShareListener reporting the outcome.
		mShareAction = new ShareAction(this).setDisplayList(displaylist).setShareboardclickCallback(new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				UMWeb lifeStyleWeb = new UMWeb(sharelink);
				lifeStyleWeb.setTitle(TextUtils.isEmpty(title)?getResources().getString(R.string.app_name):title);
				lifeStyleWeb.setThumb(shareImage);
				lifeStyleWeb.setDescription(TextUtils.isEmpty(des)?getResources().getString(R.string.app_name):des);
				new ShareAction(XfiveActivity.this).withMedia(lifeStyleWeb)
						.setPlatform(share_media).setCallback(mUMShareListener).share();
			}
		});

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		// Page scripts call these methods on the "Android" object; each of the four annotated ones
		// applies one setVideoParams preset through the matching private method.
		webView.addJavascriptInterface(new WebViewJavaScriptFunction() {

			@Override
			public void onJsFunctionCalled(String tag) {
			}

			@JavascriptInterface
			public void onX5ButtonClicked() {
				enableX5FullscreenFunc();
			}

			@JavascriptInterface
			public void onCustomButtonClicked() {
				disableX5FullscreenFunc();
			}

			@JavascriptInterface
			public void onLiteWndButtonClicked() {
				enableLiteWndFunc();
			}

			@JavascriptInterface
			public void onPageVideoClicked() {
				enablePageVideoFunc();
			}

		}, "Android");
	}

	private void initActionBar(
			final ActionBar actionBar) {
		// With no action bar, no buttons are wired and the user field stays unset until
		// onActivityResult assigns it.
		if (actionBar == null) {
			return;
		}
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_news_webview_layout);
		View customView = mActionBar.getCustomView();
		left = (ImageView) customView.findViewById(R.id.left_image);
		right = (ImageView) customView.findViewById(R.id.right_image);
		right2 = (ImageView) customView.findViewById(R.id.right2_image);

		// Cached in a field that the bookmark and comment paths read; onActivityResult refreshes
		// it after a login.
		user = Womedia.getInstance(this).getApp().getLoggedInUser();

		// If the local table already holds a row for this item and user, both bookmark icons start
		// in their filled state; that table only changes through collection().
		if(user!=null && !TextUtils.isEmpty(user.getUser_id())){
			try {
				List<Collection> collectionList = db
						.findAll(Selector
								.from(Collection.class)
								.where(WhereBuilder.b("collectionid", "=", id).and("userid", "=", user.getUser_id())));

				if(collectionList != null && collectionList.size() >0){
					right2.setImageResource(R.drawable.news_collection_icon);
					activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if(iscomment){
			right2.setVisibility(View.GONE);
			right.setImageResource(R.drawable.comment_icon);
		}else{
			// Non-comment pages hide the whole bottom bar, leaving only the action bar icons.
			activity_news_webview_layout_bottom_layout.setVisibility(View.GONE);
		}

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK to the caller and plays a slide-out-to-right exit animation.
				XfiveActivity.this.setResult(RESULT_OK);
				XfiveActivity.this.finish();
				XfiveActivity.this.overridePendingTransition(R.anim.no_change,R.anim.out_to_right);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!iscomment) {
					mShareAction.open();
				} else {
					Intent intent = new Intent(XfiveActivity.this, CommentListActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			}
		});
		right2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon is disabled until the request finishes or the login is cancelled, which
				// blocks double taps from sending two toggles.
				clickView = right2;
				right2.setClickable(false);
				if(user!=null && !TextUtils.isEmpty(user.getUser_id())){
					collection(user.getUser_id());
				}else{
					XfiveActivity.this.startActivityForResult(new Intent(XfiveActivity.this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
					XfiveActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
			}
		});
	}

	/**
	 * ViewUtils.inject binds these three view ids to this method.
	 */
	@OnClick({R.id.activity_news_webview_layout_collection_iv, R.id.activity_news_webview_layout_share_iv, R.id.send_comment_tv})
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.activity_news_webview_layout_collection_iv:
				clickView = activity_news_webview_layout_collection_iv;
				// Same flow as the action bar bookmark icon, but clickView points at the bottom
				// icon, so the callback updates the bottom icon's image.
				activity_news_webview_layout_collection_iv.setClickable(false);
				if(user!=null && !TextUtils.isEmpty(user.getUser_id())){
					collection(user.getUser_id());
				}else{
					XfiveActivity.this.startActivityForResult(new Intent(this, LoginActivity.class), COLLECT_LOGIN_REQUEST);
					XfiveActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
				break;
			case R.id.activity_news_webview_layout_share_iv:
				mShareAction.open();
				break;

			case R.id.send_comment_tv:
				// Without a logged-in user, the typed text stays in the field and is sent by
				// onActivityResult once login returns RESULT_OK.
				if(user!=null && !TextUtils.isEmpty(user.getUser_id())){
					sendComment(user.getUser_id());
				}else{
					XfiveActivity.this.startActivityForResult(new Intent(this, LoginActivity.class), SEND_LOGIN_REQUEST);
					XfiveActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
				}
				break;
		}
	}

	/**
	 * Sends the trimmed comment text with the item and user ids as GET query parameters built by
	 * getUrl; a reply whose "error" is 0 clears the field.
	 */
	private void sendComment(String userid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "add");
		map.put("comment_content", comment_content_et.getText().toString()
				.trim());
		map.put("post_id", id);
		map.put("user_id", userid);
		map.put("db", "lq_sp");

		String url = Womedia.getInstance(this).getApp()
				.getUrl("http://m.portal.example/api/a/comments.ashx", map);

		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Any other "error" value toasts a failure, and a reply that is not
							// JSON or lacks "error" lands in the catch; the finally block
							// dismisses the dialog in all three cases.
							if (jsonObject.getInt("error") == 0) {
								comment_content_et.setText("");
								Womedia.getInstance(XfiveActivity.this)
										.toast(R.string.comment_suc);
							} else {
								Womedia.getInstance(XfiveActivity.this)
										.toast(R.string.comment_fail);
							}
						} catch (Exception e) {
							Womedia.getInstance(XfiveActivity.this)
									.toast(R.string.json_error);
						} finally {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Womedia.getInstance(XfiveActivity.this).toast(
								R.string.http_error);
						progressDialog.dismiss();
					}

					@Override
					public void onStart() {
						// The dialog is created on the first request and then reused, with only
						// its message changed; collection() shares the same instance.
						if (progressDialog == null) {
							progressDialog = ProgressDialog.show(
									XfiveActivity.this, null, getString(R.string.sending));
						} else {
							progressDialog.setMessage(getString(R.string.sending));
							progressDialog.show();
						}
					}
				});
	}

	/**
	 * Blank text counts as empty: typing only spaces trims to length 0, so the share button stays
	 * visible and the send button hidden.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (comment_content_et.getText().toString().trim().length() > 0) {
				activity_news_webview_layout_share_ly.setVisibility(View.GONE);
				send_comment_tv.setVisibility(View.VISIBLE);
			} else {
				activity_news_webview_layout_share_ly
						.setVisibility(View.VISIBLE);
				send_comment_tv.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Exceptions from the configuration change are printed and swallowed so they don't end
			// the activity.
			super.onConfigurationChanged(newConfig);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each preset runs only when the X5 extension object is non-null; otherwise the call does
	 * nothing and shows no toast.
	 */
	private void enableX5FullscreenFunc() {

		// The four presets differ only in these three values: this one sends (false, false, 2),
		// the custom one (true, false, 2), the small-window one (false, true, 2) and the in-page
		// one (false, false, 1).
		if (webView.getX5WebViewExtension() != null) {
			Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
			Bundle data = new Bundle();

			data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

			data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

			data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

			webView.getX5WebViewExtension()
					.invokeMiscMethod("setVideoParams", data);
		}
	}

	private void disableX5FullscreenFunc() {
		if (webView.getX5WebViewExtension() != null) {
			Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
			Bundle data = new Bundle();

			data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏

			data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

			data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

			webView.getX5WebViewExtension().invokeMiscMethod(
					"setVideoParams", data);
		}
	}

	private void enableLiteWndFunc() {
		if (webView.getX5WebViewExtension() != null) {
			Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
			Bundle data = new Bundle();

			data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

			data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗

			data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

			webView.getX5WebViewExtension().invokeMiscMethod(
					"setVideoParams", data);
		}
	}

	private void enablePageVideoFunc() {
		if (webView.getX5WebViewExtension() != null) {
			Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
			Bundle data = new Bundle();

			data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

			data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

			data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放

			webView.getX5WebViewExtension().invokeMiscMethod(
					"setVideoParams", data);
		}
	}

	/**
	 * Asks the server to toggle the bookmark for this item and user, then mirrors the outcome in
	 * the local Collection table and in the icon that was tapped.
	 */
	private void collection(String userId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "add");
		map.put("user_id", userId);
		map.put("inf_id", id);
		map.put("db", "lq_sp");

		String url = Womedia.getInstance(this).getApp()
				.getUrl("http://m.portal.example/api/a/user_collection.ashx", map);

		HttpUtils httpUtils = new HttpUtils();
		// Every toggle sends the same URL, so the 100 ms cache expiry keeps a second tap from
		// being answered with the first cached reply.
		httpUtils.configDefaultHttpCacheExpiry(100L);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);

							if (jsonObject.getInt("data") == 0) {// 取消收藏

								// The deletion matches both the item id and the user id, the same
								// pair that initActionBar queries when it sets the first icon
								// state.
								db.delete(Collection.class, WhereBuilder.b("collectionid", "=", id).and("userid", "=", user.getUser_id()));

								Womedia
										.getInstance(
												XfiveActivity.this)
										.toast(R.string.cancel_collection_suc);

								// The action bar icon has its own white and filled images, while
								// the bottom icon switches between plain and selected images.
								if(clickView == right2){
									right2.setImageResource(R.drawable.news_collection_icon_white);
								}else if(clickView == activity_news_webview_layout_collection_iv){
									activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_icon);
								}
							} else {
								// Any non-zero "data" is treated as added, so a new row is saved
								// for this item and user.
								db.save(new Collection(id, user.getUser_id()));
								Womedia.getInstance(XfiveActivity.this).toast(R.string.collection_suc);

								if(clickView == right2){
									right2.setImageResource(R.drawable.news_collection_icon);
								}else if(clickView == activity_news_webview_layout_collection_iv){
									activity_news_webview_layout_collection_iv.setImageResource(R.drawable.news_collection_select_icon);
								}

							}
						} catch (Exception e) {
							Womedia
									.getInstance(
											XfiveActivity.this)
									.toast(R.string.json_error);
						} finally {
							// The finally block re-enables the tapped icon even after a parse
							// error, so it can be tapped again.
							progressDialog.dismiss();
							clickView.setClickable(true);
						}
					}

					@Override
					public void onFailure(HttpException error,
										  String msg) {
						Womedia.getInstance(XfiveActivity.this).toast(
								R.string.http_error);
						clickView.setClickable(true);
						progressDialog.dismiss();
					}

					@Override
					public void onStart() {
						if (progressDialog == null) {
							progressDialog = ProgressDialog
									.show(XfiveActivity.this, null,
											getString(R.string.collectioning));
						} else {
							progressDialog.setMessage(getString(R.string.collectioning));
							progressDialog.show();
						}
					}
				});
	}

	private UMShareListener mUMShareListener;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// The share SDK gets the result first so it can finish its own flows; then the user is
		// read again because the login screen may have just signed someone in.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		user = Womedia.getInstance(XfiveActivity.this).getApp().getLoggedInUser();

		switch (requestCode) {
			// A cancelled login only re-enables the tapped icon, since no request was sent; the
			// comment path disabled nothing, so it has nothing to restore.
			case COLLECT_LOGIN_REQUEST:
				if (resultCode == RESULT_OK) {
					collection(user.getUser_id());
				}else{
					clickView.setClickable(true);
				}
				break;
			case SEND_LOGIN_REQUEST:
				if (resultCode == RESULT_OK) {
					sendComment(user.getUser_id());
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The web view follows the activity's resume and pause, and any exception from it is
			// printed and ignored.
			if (webView != null) {
				webView.onResume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (webView != null) {
				webView.onPause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

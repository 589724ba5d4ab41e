/*
 * Shows one subscription source's articles as a pull-to-refresh list fetched 20 at a time over
 * HTTP, and lets the user add or remove that source in the local database. onCreate reads the
 * Subscribe passed in as JSON, sets up the title bar and list, requests page 1 and configures the
 * WebView. A tapped item is loaded into the WebView; when a page finishes, injected JavaScript
 * hands its body HTML to InJavaScriptLocalObj, which either launches a weixin link found in it or
 * opens SubscribeDetailsActivity for the tapped item. The loader and the refresh and end-of-list
 * callbacks share pageno and pagecount, and change is returned as "dataChange" when the screen
 * closes.
 */
package com.ralnoro.sprb.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.WonderfulSubscribeAdapter;
import com.ralnoro.sprb.fragment.ProgressDialogFragment;
import com.ralnoro.sprb.model.Gzh;
import com.ralnoro.sprb.model.Subscribe;
import com.ralnoro.sprb.model.Subscribes;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信公众号的文章列表
 */
@ContentView(R.layout.pull_to_refresh_listview_layout)
public class SubscribeListActivity extends ActionBarBaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Flipped on every tap of the right button, before the database work, so an add followed by a
	 * remove returns false.
	 */
	private boolean change;

	// 查看中的WebView
	@ViewInject(R.id.yuedu_webview)
	private WebView yuedu_webview;

	// 正在加载时显示的dialog
	private ProgressDialogFragment myDialog;
	private static final String ALERT_LOGING_DIALOG_TAG = "ALERT_LOGING_DIALOG_TAG";

	// 从上一个页面传过来的Subscribe实例对象
	private Subscribe mSubscribe;
	/**
	 * Set by onItemClick and read later by showSource, on the JavaScript bridge thread, to build
	 * the details intent.
	 */
	private Subscribe clickedSubscribe;

	// 数据库中已订阅的公众号
	private Gzh gzh;

	private DbUtils db;

	private WebSettings webSettings;

	// 显示列表的控件
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * 网络加载失败时显示的imageview
	 */
	private ImageView load_failure_image;

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	private BitmapUtils mBitmapUtils;

	// list集合的适配器
	private WonderfulSubscribeAdapter adapter;

	// 页码
	private int pageno = 1;
	/**
	 * Starts unbounded so paging goes on until a page shorter than 20 items sets it to that page's
	 * number.
	 */
	private int pagecount = Integer.MAX_VALUE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come first, because every @ViewInject field used below is null until
		// then.
		ViewUtils.inject(this);

		// Inflated without a parent; it becomes the list's empty view only after a request fails.
		load_failure_image = (ImageView) ((LayoutInflater) SubscribeListActivity.this
				.getSystemService(SubscribeListActivity.this.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.load_failure_image_layout, null);

		// settingActionBar and loadWonderfulSubscribe both read mSubscribe, so it is parsed before
		// either runs.
		mSubscribe = JsonParser.parseJsonStrToBean(
				getIntent().getStringExtra("subscribe"), Subscribe.class);
		db = Womedia.getInstance(this).getApp().getDb();

		// 设置标题栏
		settingActionBar();

		// 初始化BitmapUtils实例
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);

		// Pulling only works from the top; later pages come from onLastItemVisible instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter = new WonderfulSubscribeAdapter(this, mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);

		// Image loading keeps going during touch scrolls but pauses during flings.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));

		mPullRefreshListView.setOnLastItemVisibleListener(this);

		mPullRefreshListView.setOnRefreshListener(this);

		// 加载数据
		loadWonderfulSubscribe();

		// 设置WebView
		setWebView();
	}

	/**
	 * 初始化WebView
	 */
	private void setWebView() {
		// 设置WebView属性，能够执行Javascript脚本
		webSettings = yuedu_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 调用JS方法.安卓版本大于17,加上注解 @JavascriptInterface
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Exposed as window.local_obj, the name the script in MyWebViewClient calls.
		yuedu_webview.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");

		// Only the body HTML is read from these pages, so images are not fetched.
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true); // display zoom control
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);

		// 页面加载完后取出网页源代码
		yuedu_webview.setWebViewClient(new MyWebViewClient());

		// Clears cache, history and form data so each session starts from an empty state.
		yuedu_webview.clearCache(true);
		yuedu_webview.clearHistory();
		yuedu_webview.clearFormData();

		yuedu_webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

		});

	}

	// 用来获取文章的源代码
	final class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every finished page load, so each load sends its body HTML to showSource
			// once more.
			view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
			super.onPageFinished(view, url);
		}
	}

	// 点击进入公众号文章，显示对话框
	private void dialogShow() {
		// Created once and reused; each tap adds the same instance again under the same tag.
		if (myDialog == null) {
			myDialog = ProgressDialogFragment
					.newInstance(getString(R.string.loading_str));
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(myDialog, ALERT_LOGING_DIALOG_TAG);
		// Allows the dialog to be shown even after the activity's state has been saved.
		transaction.commitAllowingStateLoss();
	}

	// webview界面加载进来的好文章跳转
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {

			Log.e("HTML", html);

			// Pages containing this marker text are treated as needing the messaging app; all
			// others go to the details screen.
			if (html.contains("去微信中打开")) {
				// A page without the link, or with its markers in another order, gives no link
				int from = html.indexOf("weixin"), to = html.indexOf("weui");
				String source = from >= 0 && to > from ? html.substring(from, to) : "";

				final String lastUrl = source.indexOf("\"") > 0 ? source.substring(
						source.indexOf("weixin"), source.indexOf("\"")) : "";

				// showSource is called on the JavaScript bridge thread, so the launch and the
				// dialog dismissal are posted to the WebView's thread.
				yuedu_webview.post(new Runnable() {

					@Override
					public void run() {
						Uri uri = Uri.parse(lastUrl);
						// An empty or non-weixin string has no matching scheme, so only the dialog
						// is closed.
						if ("weixin".equalsIgnoreCase(uri.getScheme())) {
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							it.addCategory(Intent.CATEGORY_BROWSABLE);
							// Leaves the target unset so the system resolves any app that handles
							// the scheme.
							it.setComponent(null);
							// without the messaging app nothing takes the link
							try {
								startActivity(it);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
						if (myDialog != null)
							myDialog.dismiss();
					}
				});
			} else {
				// Hands over the tapped item as JSON together with the flag "last" set to true.
				Intent intent = new Intent(SubscribeListActivity.this,
						SubscribeDetailsActivity.class);
				intent.putExtra("subscribe",
						JsonParser.parseBeanToJson(clickedSubscribe));
				intent.putExtra("last", true);
				SubscribeListActivity.this.startActivity(intent);
				if (myDialog != null)
					myDialog.dismiss();
			}
		}
	}

	/**
	 * 设置TitleBar
	 */
	private void settingActionBar() {
		// 左按钮
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns whether the subscription was toggled, so the previous screen can tell if
				// its data changed.
				setResult(RESULT_OK,
						getIntent().putExtra("dataChange", change));
				SubscribeListActivity.this.finish();
				overridePendingTransition(R.anim.no_change,
						R.anim.out_to_right);
			}
		});

		// 右按钮
		right.setVisibility(View.VISIBLE);
		// On a missing id or a DbException gzh stays null and the add icon is shown.
		if (mSubscribe != null && mSubscribe.getGzhid() != null) {
			try {
				gzh = db.findById(Gzh.class, mSubscribe.getGzhid());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		if (gzh != null) {
			right.setImageResource(R.drawable.reduce);
			// The drawable id kept in the tag, not gzh, decides whether the next tap adds or
			// removes.
			right.setTag(R.drawable.reduce);
		} else {
			right.setImageResource(R.drawable.add_subscribe_icon);
			right.setTag(R.drawable.add_subscribe_icon);
		}
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				change = !change;
				int flag = (Integer) v.getTag();
				switch (flag) {
				// 添加订阅
				case R.drawable.add_subscribe_icon:
					try {
						gzh = new Gzh();
						// The saved record copies the id, image link and name of the source passed
						// in.
						gzh.setGzhid(mSubscribe.getGzhid());
						gzh.setHeadimage(mSubscribe.getImglink());
						gzh.setSourcename(mSubscribe.getSourcename());
						db.save(gzh);
						right.setImageResource(R.drawable.reduce);
						right.setTag(R.drawable.reduce);
					} catch (Exception e) {
						Womedia.getInstance(SubscribeListActivity.this).toast(
								R.string.add_subscribe_fail);
						// Returning skips the success toast; the icon only changes after db.save
						// succeeds.
						return;
					}
					Womedia.getInstance(SubscribeListActivity.this).toast(
							R.string.add_subscribe_suc);
					break;

				// 取消订阅
				case R.drawable.reduce:
					try {
						// Deletes by gzh's id, which is the record found at startup or the one
						// just saved.
						db.deleteById(Gzh.class, gzh.getGzhid());
						right.setImageResource(R.drawable.add_subscribe_icon);
						right.setTag(R.drawable.add_subscribe_icon);
					} catch (Exception e) {
						Womedia.getInstance(SubscribeListActivity.this).toast(
								R.string.cancel_subscribe_fail);
						return;
					}
					Womedia.getInstance(SubscribeListActivity.this).toast(
							R.string.cancel_subscribe_suc);
					break;

				default:
					break;
				}
			}
		});

		// 标题
		actionBarTitle.setVisibility(View.VISIBLE);
		// Falls back to an empty title when no Subscribe was passed.
		actionBarTitle.setText(mSubscribe == null?"":mSubscribe.getSourcename());
	}

	/**
	 * 加载数据
	 */
	private void loadWonderfulSubscribe() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("action", "list");
		// Page size 20 must match the size test in onSuccess that detects the last page.
		param.put("per", 20);
		param.put("page", pageno);
		param.put("gzhid", mSubscribe.getGzhid());
		param.put("db", "lq_sp");
		String url = Womedia.getInstance(this).getApp()
				.getUrl("http://news-api.example/api/dy/wx_con.ashx", param);

		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Subscribes mSubscribes = JsonParser
									.parseJsonStrToBean(responseInfo.result,
											Subscribes.class);
							// A nonzero error code leaves the list untouched; the finally block
							// still ends the refresh.
							if (mSubscribes.getError() == 0) {
								List<Subscribe> list = mSubscribes.getData();

								// Example: page 3 returning 7 items sets pagecount to 3; a last
								// page of exactly 20 costs one more request that returns fewer.
								if (list == null || list.size() < 20) {
									pagecount = pageno;
								}

								// Page 1, from startup or a refresh, replaces the list; later
								// pages are appended.
								if (pageno == 1) {
									adapter.setList(list);
								} else {
									if (list != null) {
										for (Subscribe subscribe : list) {
											adapter.getList().add(subscribe);
										}
									}
								}
								adapter.notifyDataSetChanged();
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// Any exception in parsing or updating, including a null parse result,
							// ends up here.
							Womedia.getInstance(SubscribeListActivity.this)
									.toast(R.string.json_error);
						} finally {
							// Stops the refresh spinner whatever the outcome.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// the failed page is asked for again at the next end of the list
						if (pageno > 1) {
							pageno--;
						}
						// The inflated failure image shows only while the list has no rows.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(SubscribeListActivity.this).toast(
								R.string.http_error);
					}
				});
	}

	/**
	 * ListView 滑动到最后一个Item时回调
	 */
	@Override
	public void onLastItemVisible() {
		// Example: with pagecount 3 and pageno 3, no request is made and the last-page toast
		// shows.
		if (pageno < pagecount) {
			pageno++;
			loadWonderfulSubscribe();
		} else {
			Womedia.getInstance(this).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting to page 1 makes the response replace the list rather than extend it.
		pageno = 1;
		loadWonderfulSubscribe();
	}

	// 列表项的点击事件
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the pull-to-refresh header row, so list items start at position 1.
		clickedSubscribe = adapter.getList().get(position - 1);
		dialogShow();
		// Loading the URL leads to onPageFinished and then to showSource, which closes the dialog.
		yuedu_webview.loadUrl(clickedSubscribe.getUrl());
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	/**
	 * 按下返回键回调此方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Does the same as the title-bar back button, so both exits report change.
			setResult(RESULT_OK, getIntent().putExtra("dataChange", change));
			this.finish();
			overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
    public void onResume() {
        super.onResume();
        // Keeps the WebView's timers and scripts in step with the activity lifecycle.
        yuedu_webview.onResume();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches child views before the WebView is destroyed.
		yuedu_webview.removeAllViews();
		yuedu_webview.destroy();
	}

	@Override
    public void onPause() {
        super.onPause();
        yuedu_webview.onPause();
    }
}

/*
 * Shows a paged pull-to-refresh list of subscription items, 20 per page, with the same pageno and
 * pagecount paging used by the loader, refresh and end-of-list callbacks. Clicking an item stores
 * it in mSubscribe and loads its URL into an embedded WebView. When the page finishes,
 * MyWebViewClient runs script that passes the body HTML to InJavaScriptLocalObj.showSource. If the
 * HTML holds a marker text, showSource opens a weixin: link from it externally. Otherwise it
 * starts SubscribeDetailsActivity with the stored item. Pause, resume and destroy are passed on to
 * the WebView.
 */
package com.ralnoro.sprb.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.SubscribeDetailsActivity;
import com.ralnoro.sprb.adapter.WonderfulSubscribeAdapter;
import com.ralnoro.sprb.model.Subscribe;
import com.ralnoro.sprb.model.Subscribes;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WonderfulSubscribeFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView> ,PullToRefreshBase.OnLastItemVisibleListener{

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Made visible on item click. It is hidden again in onResume or after the weixin branch of
	 * showSource.
	 */
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	/**
	 * Loads a clicked item's page only so its HTML can be read back through the script bridge.
	 */
	@ViewInject(R.id.yuedu_webview)
	private WebView yuedu_webview;

	private ImageView load_failure_image;
	private BitmapUtils mBitmapUtils;
	private WonderfulSubscribeAdapter adapter;
	private int pageno =1;
	private int pagecount = Integer.MAX_VALUE;
	/**
	 * This is the item clicked last. showSource reads it later on the bridge thread to build the
	 * details intent.
	 */
	private Subscribe mSubscribe;
	/**
	 * The details screen is started from the activity, so the activity receives this code.
	 */
	private static final int REQUEST_CODE_FOR_WONDERFUL = 1015;
	private WebSettings webSettings;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		// Inflated on its own and used as the list's empty view only after a failed request.
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this.getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter=new WonderfulSubscribeAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		loadWonderfulSubscribe();
		// Configures the WebView once per view creation, before any item click can load a page
		// into it.
		setWebView();
	}
	
	/**
	 * Requests the current pageno of category 0. It replaces the list for page 1 and appends for
	 * later pages, the same way as the tip-off list.
	 */
	private void loadWonderfulSubscribe() {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("action", "list");
		map.put("per", 20);
		map.put("page", pageno);
		map.put("category", 0);
		map.put("db", "lq_sp");
		String url=Womedia.getInstance(getActivity()).getApp().getUrl("http://sy.subscribe-host.example/api/dy/wx_con.ashx", map);
		// Sends the request with the client from HttpUtilsClient rather than a new HttpUtils.
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>(){
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Subscribes subscribes = JsonParser.parseJsonStrToBean(responseInfo.result, Subscribes.class);
							if(subscribes.getError() == 0){
								List<Subscribe> datas = subscribes.getData();
								// For example, 12 items on page 2 set pagecount to 2, and the next
								// end-of-list only shows the last-page toast.
								if(datas==null || datas.size()<20){
									pagecount = pageno;
								}
								if(pageno ==1){
									adapter.setList(datas);
								} else {
									if(datas != null){
										for (Subscribe subscribe : datas) {
											adapter.getList().add(subscribe);
										}
									}
								}
								adapter.notifyDataSetChanged();
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// Parse failures and a null parsed object both end here. The finally
							// block still stops the refresh animation.
							Womedia.getInstance(getActivity()).toast(R.string.json_error);
						} finally {
							mPullRefreshListView.onRefreshComplete();
						}

					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// the failed page is asked for again at the next end of the list
						if (pageno > 1) {
							pageno--;
						}
						// The image shows only while the adapter is empty, so rows already loaded
						// stay visible.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(getActivity()).toast(R.string.http_error);
					}
				});
	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the pull-to-refresh header, so rows start at 1. The item must be stored
		// before loading, because showSource reads it asynchronously.
		mSubscribe = adapter.getList().get(position - 1);
		progressbar.setVisibility(View.VISIBLE);
		// The load result arrives later through MyWebViewClient.onPageFinished, then showSource.
		yuedu_webview.loadUrl(mSubscribe.getUrl());
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// Another page is requested only while pageno is below the last page found so far.
		if(pageno< pagecount){
			pageno++;
			loadWonderfulSubscribe();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(
				getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting both values makes the response replace the list and removes any last-page
		// limit.
		pageno =1;
		pagecount = Integer.MAX_VALUE;
		loadWonderfulSubscribe();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pageno = 1;
		// Pauses the WebView together with the fragment. onResume resumes it.
		yuedu_webview.onPause();
	}
	
	private void setWebView() {
		webSettings = yuedu_webview.getSettings();
		// JavaScript must be on for the onPageFinished script and the bridge call to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// The name "local_obj" must match the window.local_obj used in MyWebViewClient's script.
		yuedu_webview.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		// Pages load without images, since only their markup is read back.
		webSettings.setLoadsImagesAutomatically(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		yuedu_webview.setWebViewClient(new MyWebViewClient());
		// The cache, history and form data are cleared each time the WebView is set up.
		yuedu_webview.clearCache(true);
		yuedu_webview.clearHistory();
		yuedu_webview.clearFormData();
		yuedu_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		yuedu_webview.onResume();
		// Hides a progress bar left on by an item click, for example when coming back from the
		// details screen.
		if (progressbar != null) {
			progressbar.setVisibility(View.GONE);
		}
	}
	// Receives the loaded page's HTML; WeChat-only pages are opened externally, others in the details screen.
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.e("HTML", html);
			if(html.contains("去微信中打开")){
				int startIndex = html.indexOf("weixin");
				int lastIndex = html.indexOf("weui");
				// A page without the link, or with its markers in another order, gives no link
				String linkPart = startIndex >= 0 && lastIndex > startIndex ? html.substring(startIndex, lastIndex) : "";
				final String lastUrl = linkPart.indexOf("\"") > 0 ? linkPart.substring(linkPart.indexOf("weixin"),linkPart.indexOf("\"")) : "";
				yuedu_webview.post(new Runnable() {
					@Override
					public void run() {
						Uri uri = Uri.parse(lastUrl);
						// Only a weixin: scheme is launched. An empty or other URL just hides the
						// progress bar.
						if ("weixin".equalsIgnoreCase(uri.getScheme())) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
							browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							// Clearing the component and selector leaves the system to resolve the
							// intent by its URI alone.
							browserIntent.setComponent(null);
							browserIntent.setSelector(null);
							// without the messaging app nothing takes the link
							try {
								startActivity(browserIntent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
						progressbar.setVisibility(View.GONE);
					}
				});
			}else{
				// This branch leaves the progress bar visible. onResume hides it when the user
				// returns. The result goes to the host activity with code 1015.
				Intent intent = new Intent(getActivity() ,SubscribeDetailsActivity.class);
				intent.putExtra("subscribe", JsonParser.parseBeanToJson(mSubscribe));
				getActivity().startActivityForResult(intent, REQUEST_CODE_FOR_WONDERFUL);
			}
		}
	}
	final class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Hand the page body to InJavaScriptLocalObj.showSource
			view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
			super.onPageFinished(view, url);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Child views are removed before the WebView itself is destroyed.
		if(yuedu_webview != null){
			yuedu_webview.removeAllViews();
			yuedu_webview.destroy();
		}
	}
}

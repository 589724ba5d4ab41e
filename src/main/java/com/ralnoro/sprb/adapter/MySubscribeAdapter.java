/*
 * Shows each subscribed source as a row with its head image, name and a nested, fully expanded
 * list of its articles. Tapping the header opens the source's article list. Tapping an article
 * loads its URL in the row's WebView; when the page finishes, script returns the body HTML through
 * the local_obj bridge to showSource. That either launches a weixin-scheme link found in the page
 * or opens the details screen for the article. The subscribe field joins the two steps: each
 * article click overwrites it and showSource reads it, so it holds the latest click from any row.
 */
package com.ralnoro.sprb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.activity.SubscribeDetailsActivity;
import com.ralnoro.sprb.activity.SubscribeListActivity;
import com.ralnoro.sprb.model.MySubscribe;
import com.ralnoro.sprb.model.MySubscribeSub;
import com.ralnoro.sprb.model.Subscribe;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.List;

/**
 * 
 * <p>
 * 我的订阅适配器
 * </p>
 */
public class MySubscribeAdapter extends BaseAdapter {

	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;

	private Context context;
	private List<MySubscribe> list;

	/**
	 * Request codes for startActivityForResult, 1013 for the source list and 1014 for details, so
	 * the hosting activity can tell the two results apart.
	 */
	private static final int SUBSCRIBE_LIST_REQUEST = 1013;
	private static final int SUBSCRIBE_DETAILS_REQUEST = SUBSCRIBE_LIST_REQUEST + 1;

	private WebSettings webSettings;
	private Subscribe subscribe;

	/**
	 * The context is cast to Activity when starting screens, so it must be one; getCount reports
	 * no rows until setList supplies the groups.
	 */
	public MySubscribeAdapter(Context context, BitmapUtils defaultBitmapUtil) {
		this.context = context;
		this.mBitmapUtils = defaultBitmapUtil;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// a holder per row, so the clicks and the page callback reach this row's WebView and progress bar
		final ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mysubscribe_listview_item, parent, false);

			viewHolder.headimage_iv = (ImageView) convertView.findViewById(R.id.headimage_iv);
			viewHolder.sourcename_tv = (TextView) convertView.findViewById(R.id.sourcename_tv);
			viewHolder.sub_listview = (ListView) convertView.findViewById(R.id.sub_listview);
			viewHolder.mysubWebview = (WebView) convertView.findViewById(R.id.mysub_webview);
			viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			viewHolder.top_rl = (RelativeLayout) convertView.findViewById(R.id.top_rl);
			convertView.setTag(viewHolder);
		}

		final MySubscribe mySubscribe = list.get(position);
		mBitmapUtils.display(viewHolder.headimage_iv, mySubscribe.getHeadimage());
		List<MySubscribeSub> infolist = mySubscribe.getInfolist();
		// A new nested adapter is made on each bind, since a recycled row may have shown another
		// source; the height fix must follow setAdapter because it measures through that adapter.
		MySubscribeSubAdapter mssa = new MySubscribeSubAdapter(context, infolist);
		viewHolder.sub_listview.setAdapter(mssa);
		setListViewHeightBasedOnChildren(viewHolder.sub_listview);
		viewHolder.sourcename_tv.setText(mySubscribe.getSourcename());
		// The header tap builds a Subscribe from the group's id, image and name only and passes it
		// as JSON under "subscribe".
		viewHolder.top_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SubscribeListActivity.class);
				Subscribe subscribe = new Subscribe();
				subscribe.setGzhid(mySubscribe.getId());
				subscribe.setImglink(mySubscribe.getHeadimage());
				subscribe.setSourcename(mySubscribe.getSourcename());
				intent.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));
				((Activity) context).startActivityForResult(intent, SUBSCRIBE_LIST_REQUEST);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});

		// Here position is the nested row's index, shadowing getView's. The click shows the
		// spinner, sets up the WebView with a bridge bound to this row's holder, stores the
		// article in the shared field and loads its URL.
		viewHolder.sub_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				viewHolder.progressbar.setVisibility(View.VISIBLE);
				setWebView(viewHolder.mysubWebview, viewHolder);
				MySubscribeSubAdapter mysubAdapter = (MySubscribeSubAdapter) parent.getAdapter();
				MySubscribeSub mysub = mysubAdapter.getList().get(position);
				subscribe = new Subscribe();
				subscribe.setGzhid(mysub.getGzhid());
				subscribe.setImglink(mysub.getImglink());
				subscribe.setSourcename(mysub.getSourcename());
				subscribe.setCartid(mysub.getCartid());
				subscribe.setTitle(mysub.getTitle());
				subscribe.setUrl(mysub.getUrl());

				viewHolder.mysubWebview.loadUrl(mysub.getUrl());
			}
		});
		return convertView;
	}

	public List<MySubscribe> getList() {
		return list;
	}

	public void setList(List<MySubscribe> list) {
		this.list = list;
	}

	/**
	 * Sizes a nested ListView to show every row: each child is measured unconstrained (measure(0,
	 * 0)) and the heights are summed with one divider between each pair. Example: three 100px rows
	 * and 2px dividers give 300 + 2 × 2 = 304px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		View listItem = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	static class ViewHolder {

		RelativeLayout top_rl;

		ImageView headimage_iv;

		TextView sourcename_tv;

		ListView sub_listview;

		WebView mysubWebview;

		ProgressBar progressbar;
	}

	/**
	 * JavaScript and the bridge named "local_obj" are both required, because MyWebViewClient calls
	 * window.local_obj.showSource; images are not loaded, as only the page's HTML is read back.
	 * Cache, history and form data are cleared on every article click.
	 */
	private void setWebView(WebView mWebView, ViewHolder viewHolder) {
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(viewHolder), "local_obj");

		webSettings.setLoadsImagesAutomatically(false);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		// 重点在于本方法里面，否则还是会打开系统浏览器
		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
	}

	/**
	 * Keeps the clicked row's holder, so the spinner hidden after the page is read belongs to that
	 * row.
	 */
	final class InJavaScriptLocalObj {

		private final ViewHolder viewHolder;

		InJavaScriptLocalObj(ViewHolder viewHolder) {
			this.viewHolder = viewHolder;
		}

		@JavascriptInterface
		public void showSource(String html) {
			Log.e("HTML", html);
			// A page carrying the marker phrase is searched for a weixin-scheme link; any other
			// page opens the details screen.
			if (html.contains("去微信中打开")) {
				// 从页面中截取以 weixin 开头的跳转链接; a page without the link, or with its markers in
				// another order, gives no link
				int from = html.indexOf("weixin"), to = html.indexOf("weui");
				String lastUrlString = from >= 0 && to > from ? html.substring(from, to) : "";
				final String lastUrl = lastUrlString.indexOf("\"") > 0 ? lastUrlString.substring(lastUrlString.indexOf("weixin"),
						lastUrlString.indexOf("\"")) : "";

				viewHolder.mysubWebview.post(new Runnable() {
					@Override
					public void run() {
						// An empty link parses with no scheme, so nothing is launched; the spinner
						// is hidden in every case.
						Uri mysubUri = Uri.parse(lastUrl);
						if ("weixin".equalsIgnoreCase(mysubUri.getScheme())) {
							Intent mysubIntent = new Intent(Intent.ACTION_VIEW, mysubUri);
							mysubIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							mysubIntent.setComponent(null);
							mysubIntent.setSelector(null);
							// without the messaging app nothing takes the link
							try {
								context.startActivity(mysubIntent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}

						viewHolder.progressbar.setVisibility(View.GONE);
					}
				});
			} else {
				// Opens details with the latest clicked article as JSON, under request code 1014.
				Intent intent = new Intent(context, SubscribeDetailsActivity.class);
				intent.putExtra("subscribe", JsonParser.parseBeanToJson(subscribe));
				((Activity) context).startActivityForResult(intent, SUBSCRIBE_DETAILS_REQUEST);
				// showSource runs on the JavaBridge thread: the view is changed on the UI thread
				viewHolder.mysubWebview.post(new Runnable() {
					@Override
					public void run() {
						viewHolder.progressbar.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * After each finished page, runs script that hands document.body.innerHTML to showSource
	 * through the local_obj bridge.
	 */
	final class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// 在js中调用本地java方法

			view.loadUrl("javascript:window.local_obj.showSource(document.body.innerHTML);");
			super.onPageFinished(view, url);
		}
	}
}

/*
 * Shows the electronic newspaper as a two-column pull-to-refresh grid that is filled page by page
 * from a GET request. onCreate injects the views, sets up the image loader and the grid, then
 * loads page 1. A pull calls onRefresh, which resets pageno to 1 and replaces the adapter list.
 * Reaching the last item calls onLastItemVisible, which appends the next page until pagecount is
 * reached. Tapping a cell sends the first News of that group as JSON to
 * ShowElectronicNewspaperActivity.
 */
package com.ralnoro.sprb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.ZhengwuAdapter;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.Newses;
import com.ralnoro.sprb.model.NewsesSet;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.pull_to_refresh_gridview_layout)
public class ElectronicNewspaperActivity extends ActionBarBaseActivity
		implements PullToRefreshBase.OnRefreshListener<GridView>, PullToRefreshBase.OnLastItemVisibleListener {
	/**
	 * Column count shared by the grid view and the adapter, so both lay out the same number of
	 * cells per row.
	 */
	private static final int NUM_COLUMNS = 2; 
	private BitmapUtils mBitmapUtils;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Not injected: it is inflated in onCreate with no parent and is attached only as the grid's
	 * empty view when a request fails.
	 */
	private ImageView load_failure_image;
	@ViewInject(R.id.pull_to_refresh_gridview)
	private PullToRefreshGridView mPullRefreshGridView;

	private LayoutInflater inflater;

	private String name;

	/**
	 * 1-based page number sent as "page"; onRefresh resets it to 1 and onLastItemVisible
	 * increments it before each follow-up load.
	 */
	private int pageno = 1;
	/**
	 * Last page number, unknown until a response brings fewer than 20 groups; MAX_VALUE keeps
	 * onLastItemVisible paging until then.
	 */
	private int pagecount = Integer.MAX_VALUE;
	private ZhengwuAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any injected field is read, since mPullRefreshGridView and
		// load_null_image are assigned here.
		ViewUtils.inject(this);
		// Read before settingActionBar, which shows it as the title; a missing or empty extra
		// falls back to the app name.
		name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			name = getResources().getString(R.string.app_name);
		}
		settingActionBar();
		if (inflater == null) {
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		// Only pull-from-start is enabled, so later pages come from the last-item listener rather
		// than from a pull at the end.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshGridView.setPullToRefreshOverScrollEnabled(true);
		mPullRefreshGridView.getRefreshableView().setNumColumns(NUM_COLUMNS);
		adapter = new ZhengwuAdapter(this, mBitmapUtils, NUM_COLUMNS,20f/13f);
		mPullRefreshGridView.setAdapter(adapter);
		// pause image loading while flinging
		mPullRefreshGridView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshGridView.setOnLastItemVisibleListener(this);
		mPullRefreshGridView.setOnRefreshListener(this);
		loadElectronicNewspaper();
	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ElectronicNewspaperActivity.this.finish();
					// Called after finish so the closing screen slides out to the right instead of
					// using the default transition.
					ElectronicNewspaperActivity.this.overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
				}
			});
		right.setVisibility(View.GONE);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(name);
	}

	/**
	 * 加载电子报list
	 */
	private void loadElectronicNewspaper() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		// The page size of 20 must match the size check in onSuccess that detects the last page.
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", "lq_sp");
		String url = Womedia.getInstance(this).getApp().getUrl("http://m.news-portal.example/api/epaper/posts.ashx", params);
		HttpUtils httpUtils = HttpUtilsClient.getHttpClient(this);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					NewsesSet newsesSet = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
					if (newsesSet != null && "0".equals(newsesSet.getError())) {
						List<Newses> list = newsesSet.getData();
						// A short or missing page marks the current page as the last. For example,
						// page 3 returning 7 groups sets pagecount to 3, so the next
						// onLastItemVisible only shows the last-page toast. The count is taken
						// before empty groups are filtered out.
						if (list == null || list.size() < 20) {
							pagecount = pageno;
						}
						// Page 1 replaces the adapter list, which covers both the first load and
						// pull-to-refresh; later pages append to it.
						if (pageno == 1) {
							List<Newses> newList = new ArrayList<>();
						
							// Groups with an empty or null inner list are dropped because
							// onItemClick always opens the first item of the group. An empty result
							// may come without a list.
							if (list != null) {
								for(Newses newses:list){
									if(newses.getList()!=null&&newses.getList().size()>0){
										newList.add(newses);
									}
								 
								}
							}
							adapter.setList(newList);
						} else {

							if (list != null) {
							 
							 
								for(Newses newses:list){
									if(newses.getList()!=null&&newses.getList().size()>0){
										adapter.getList().add(newses);
									}
								 
								}
							}

						}
					// The append branch edits the adapter's list in place, so the grid shows the
					// new rows only after this call. A null parse result or an error other than
					// "0" skips this, and the old rows stay.
					adapter.notifyDataSetChanged();
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				  Womedia.getInstance(ElectronicNewspaperActivity.this).toast(R.string.json_error);
				} finally {
					
					// Runs on success, on a rejected response and on a parse failure, so the pull
					// header stops spinning in each case.
					mPullRefreshGridView.onRefreshComplete();
				}
			}

			@Override public void onFailure(HttpException error, String msg) {
				// The detached failure image becomes the grid's empty view, so it shows only while
				// the adapter has no rows.
				mPullRefreshGridView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshGridView.onRefreshComplete(); 
				Womedia.getInstance(ElectronicNewspaperActivity.this).toast(R.string.http_error);

			}
		});
	}

 
	@OnItemClick(R.id.pull_to_refresh_gridview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 
		 // Relies on loadElectronicNewspaper keeping only groups whose inner list is non-empty, so
		 // index 0 exists.
		 News  news = adapter.getList().get(position).getList().get(0);
		 
		   Intent intent = new Intent(ElectronicNewspaperActivity.this, ShowElectronicNewspaperActivity.class);
		   // The item is passed as a JSON string extra under "news".
		   intent.putExtra("news", JsonParser.parseBeanToJson(news));
			startActivity(intent);
			ElectronicNewspaperActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
		 
		 
	}

	@Override public void onLastItemVisible() {
		// pageno is incremented before the request, so onSuccess appends the page that was asked
		// for.
		if (pageno < pagecount) {
			pageno++;
			loadElectronicNewspaper();
		} else {
			Womedia.getInstance(this).toast(R.string.is_last_page);
			// Ends any refresh indicator even though no request is sent.
			mPullRefreshGridView.onRefreshComplete(); 
		}

	}

	@Override public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// Stamps the pull header with the current abbreviated date and time before reloading from
		// page 1.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
			DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageno = 1;
		loadElectronicNewspaper();
	}
}

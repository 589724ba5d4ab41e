/*
 * Shows a paged, pull-to-refresh list of either the comments or the collected items of the user
 * given by the "userId" extra, chosen by the "type" extra, and opens a matching detail screen when
 * a row is tapped. onCreate sets up the list, adapter and image loader, then fetches page 1.
 * onRefresh resets to page 1 and onLastItemVisible moves to the next page. Both go through
 * loadData, which builds the request URL, and load, which parses the JSON reply into the adapter.
 * Page 1 replaces the adapter's list and later pages append to it, while pageno and pagecount
 * decide when paging stops.
 */
package com.ralnoro.sprb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.ralnoro.sprb.adapter.NewsAdapter;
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

@ContentView(R.layout.pull_to_refresh_listview_layout)
public class MyCommentOrCollectionActivity extends ActionBarBaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * Page being requested: onRefresh sets it back to 1, and onLastItemVisible raises it before
	 * calling loadData.
	 */
	private int pageno = 1;

	/**
	 * Last page known to exist. It stays unbounded until a reply has fewer than 20 groups (or
	 * none), and is then set to that page number, so reaching the list end only shows a toast.
	 */
	private int pagecount = Integer.MAX_VALUE;
	
	private NewsAdapter mNewsAdapter;
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	@ViewInject(R.id.alert_tv)
	private TextView alert_tv;
	
	/**
	 * Inflated in onCreate and used only as the list's empty view after a network failure.
	 */
	private ImageView load_failure_image;
	
	private BitmapUtils mBitmapUtils;
	
	private HttpUtils httpUtils;

	private int type;//0 comment | 1 collection
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields, which the list setup below depends on.
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		// Read before settingActionBar, which picks the title from it; an absent extra means 0.
		type = intent.getIntExtra("type", 0);
		
		userId = intent.getStringExtra("userId");
		
		settingActionBar();
		
		load_failure_image = (ImageView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.load_failure_image_layout,
				null);
				
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);

		httpUtils = HttpUtilsClient.getHttpClient(this);
		// Cached GET replies expire almost at once, so a refresh soon after a load still returns
		// fresh data.
		httpUtils.configDefaultHttpCacheExpiry(500);
		
		// Only pulling down refreshes; further pages are loaded through onLastItemVisible instead
		// of a pull-up.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

		mNewsAdapter = new NewsAdapter(this, mBitmapUtils);

		mPullRefreshListView.setAdapter(mNewsAdapter);
		// Image loading is paused while the list is flung but not during a normal scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		// Initial fetch of page 1.
		loadData();
	}
	
	/**
	 * The back button finishes the screen with a slide-out animation, and the right button stays
	 * hidden. The title is the collection string for type 1 and the comment string for any other
	 * type.
	 */
	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCommentOrCollectionActivity.this.finish();
				MyCommentOrCollectionActivity.this.overridePendingTransition(
						R.anim.no_change, R.anim.out_to_right);
			}

		});
		
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.submit_icon);

		actionBarTitle.setVisibility(View.VISIBLE);
		if(type ==1)
			actionBarTitle.setText(R.string.my_collection);
		else
			actionBarTitle.setText(R.string.my_comment);
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The pull-to-refresh list puts its refresh header at position 0, so the adapter index is
		// position minus one. Each row is a Newses group and only its first News opens; load drops
		// groups with empty lists, so get(0) has an element.
		News news  = mNewsAdapter.getList().get(position-1).getList().get(0);
		Intent intent;
		// Label "3" opens the live screen with keys as category, label "2" opens the special
		// screen with keys as topicid, and any other label, null included, opens the web view.
		// Every branch also gets the title.
		if ("3".equals(news.getLabel())) {
			intent = new Intent(this, LiveActivity.class);
			intent.putExtra("category", news.getKeys());
			intent.putExtra("ali_url", news.getAli_url());
		} else if("2".equals(news.getLabel())) {
			intent = new Intent(this, SpecialActivity.class);
			intent.putExtra("topicid", news.getKeys());
		}
		else {
		 	intent = new Intent(this, NewsWebviewActivity.class);
		 	intent.putExtra("id", news.getId());
		 	intent.putExtra("link", news.getLink());
		 	intent.putExtra("iscomment", news.isIscomment());
		}
		
		intent.putExtra("title", news.getTitle());
		startActivity(intent);
		MyCommentOrCollectionActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	/**
	 * The query asks for 20 items per page at the current pageno for userId. Type 0 uses the
	 * comments endpoint with action "mylist", type 1 uses the collection endpoint with action
	 * "list", and getUrl assembles the final URL from params.
	 */
	private void loadData(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("per", 20);
		params.put("page", pageno);
		params.put("user_id", userId);
		params.put("db", "lq_sp");
		String url = null;
		if(type ==0){//comment
			params.put("action", "mylist");
			url = Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/a/comments.ashx", params);
		}
		else if(type==1){//collection
			params.put("action", "list");
			url = Womedia.getInstance(this).getApp().getUrl("http://m.newsportal.example/api/a/user_collection.ashx", params);
		}	
		
		load(url);
	}
	
	private void load(String url) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Any exception while parsing or updating the views shows the JSON error
						// toast. The finally block ends the refresh spinner in every case,
						// including a reply whose error code is not "0".
						try {
							NewsesSet newsSet = JsonParser.parseJsonStrToBean(
									responseInfo.result, NewsesSet.class);

							// Only error code "0" counts as success; a null bean or any other code
							// leaves the list unchanged.
							if (newsSet != null
									&& "0".equals(newsSet.getError())) {
								List<Newses> dataList = newsSet.getData();
								// The 20 matches "per" in loadData, so a short page means the end
								// of the data. For example, if page 3 returns 7 groups, pagecount
								// becomes 3 and onLastItemVisible then only shows is_last_page.
								if (dataList == null || dataList.size() < 20) {
									pagecount = pageno;
								}
								// Page 1 builds a new list that replaces the adapter's list, and
								// later pages append to the existing list. Both paths skip groups
								// whose list is null or empty.
								if (pageno == 1) {
									List<Newses> newList = new ArrayList<Newses>();
									if (dataList != null) {
										for(Newses newses:dataList){
											if(newses.getList()!=null&&newses.getList().size()>0){
												newList.add(newses);
											}
										}
									}
									mNewsAdapter.setList(newList);
								} else {
									if (dataList != null) {
										for(Newses newses:dataList){
											if(newses.getList()!=null&&newses.getList().size()>0){
												mNewsAdapter.getList().add(newses);
											}
										}
									}
								}
								mNewsAdapter.notifyDataSetChanged();
								
								// Checked after filtering, so a reply holding only empty groups
								// still shows the type-specific empty message.
								if(mNewsAdapter.getList().size() == 0) {
									alert_tv.setVisibility(View.VISIBLE);
									if(type ==0){
										alert_tv.setText(R.string.comment_list_null);
									}
									else if(type==1){
										alert_tv.setText(R.string.collection_list_null);
									}	
								} else {
									alert_tv.setVisibility(View.GONE);
								}
								// The placeholder image is hidden only once a reply carries data.
								if(dataList!=null&&dataList.size()>0){
									load_null_image.setVisibility(View.GONE);
								}
								
							} 
						} catch (Exception e) {
							Womedia.getInstance(
									MyCommentOrCollectionActivity.this)
									.toast(R.string.json_error);
						}finally {
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure image shows only while the adapter is empty, because it is
						// set as the empty view.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(MyCommentOrCollectionActivity.this)
								.toast(R.string.http_error);

					}
				});
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The "last updated" label shows the current date and time in abbreviated form.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Setting the page to 1 makes load replace the whole list instead of appending.
		pageno = 1;
		loadData();
	}

	@Override
	public void onLastItemVisible() {
		// While pagecount is still unbounded, each visit to the list end requests the next page.
		// Once pageno reaches pagecount, the user gets a toast instead and any refresh indicator
		// is stopped.
		if (pageno < pagecount) {
			pageno = pageno + 1;
			loadData();
		} else {
			Womedia.getInstance(this).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

}

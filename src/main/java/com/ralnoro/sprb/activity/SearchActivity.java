/*
 * Searches articles by title and shows the matching groups in a pull-to-refresh list. Both the
 * search button (when the field is not empty) and a pull from the top call loadNews. loadNews
 * sends a GET request with the search text and puts the reply's non-empty groups into the adapter.
 * Tapping a row records the article as read, in the database and in the map the adapter shares,
 * and opens a screen chosen by the article's label.
 */
package com.ralnoro.sprb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.adapter.NewsAdapter;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.Newses;
import com.ralnoro.sprb.model.NewsesSet;
import com.ralnoro.sprb.model.ReadNews;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_search)
public class SearchActivity extends ActionBarBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{
	
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	
	@ViewInject(R.id.search_tv)
	private TextView search_tv;
	
	@ViewInject(R.id.search_et)
	private EditText search_et;
	
	/**
	 * Page being loaded; loadNews replaces the adapter's list when it is 1.
	 */
	private int pageno = 1;//当前页
	/**
	 * Set to the current page when a reply brings fewer than 20 groups.
	 */
	private int pagecount = Integer.MAX_VALUE;//总页数
	
	private BitmapUtils mBitmapUtils = null;
	
	private NewsAdapter mNewsAdapter;
	private DbUtils db;
	/**
	 * Article id to title of articles opened here, shared with NewsAdapter and filled by
	 * onItemClick.
	 */
	private Map<String, String> readNewsMap;
	
	private static final int START_NEWS_REQUEST_CODE = 1009;
	
	//加载中的背景图
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(SearchActivity.this);
		settingActionBar();
		
		db = Womedia.getInstance(this).getApp().getDb();
		readNewsMap = new HashMap<String, String>();
		
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		// Allows up to 20 image loads at once.
		mBitmapUtils.configThreadPoolSize(20);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		// Image loading pauses while the list flings but continues during a plain scroll.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		mNewsAdapter = new NewsAdapter(this, mBitmapUtils, readNewsMap, null);
		mPullRefreshListView.setAdapter(mNewsAdapter);
		search_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is ignored; text made only of spaces still triggers
				// a search.
				if (!search_et.getText().toString().equals("")) {
					loadNews();
				}			
			}
		});
		
	}
	
	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.GONE);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(R.string.search);
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stores the raw list position, header row included, in a shared static field.
		WomediaConstants.readNewsItem = position;
		// The refresh list counts its header as row 0, so the adapter index is position - 1. Each
		// group opens through its first article, which exists because loadNews drops empty groups.
		final News news = mNewsAdapter.getList().get(position - 1).getList().get(0);
		final ReadNews readNews = new ReadNews();
		readNews.setId(news.getId());
		readNews.setTitle(news.getTitle());
		// Saving runs on the app executor, and the map is updated only after the database write
		// succeeds.
		Womedia.getInstance(this).getApp().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					db.saveOrUpdate(readNews);
					readNewsMap.put(news.getId(), news.getTitle());
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});

		Intent intent = null;
		// The label picks the target: 4 opens Xfive with the comment flag, 3 opens live with
		// category and ali url, and 2 opens special with topicid taken from keys. 1 with empty
		// pics opens the atlas; anything else, including 1 with pictures, opens the web view.
		if ("4".equals(news.getLabel())) {
			intent = new Intent(this, XfiveActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("link", news.getLink());
			intent.putExtra("iscomment", news.isIscomment());
		} else if ("3".equals(news.getLabel())) {
			intent = new Intent(this, LiveActivity.class);
			intent.putExtra("category", news.getKeys());
			intent.putExtra("articleId", news.getId());
			intent.putExtra("ali_url", news.getAli_url());
		} else if ("2".equals(news.getLabel())) {
			intent = new Intent(this, SpecialActivity.class);
			intent.putExtra("topicid", news.getKeys());
		} else if ("1".equals(news.getLabel()) && TextUtils.isEmpty(news.getPics())) {
			intent = new Intent(this, AtlasActivity.class);
			intent.putExtra("id", news.getId());
		} else {
			intent = new Intent(this, NewsWebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("iscomment", news.isIscomment());
		}

		// Extras shared by every target; for label 4 link is written again with the same value.
		intent.putExtra("link", news.getLink());
		intent.putExtra("sharelink", news.getShare_url());
		intent.putExtra("title", news.getTitle());
		intent.putExtra("sharePic", news.getPic());
		intent.putExtra("des", news.getDes());

		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The time of this refresh is shown as the last-updated label.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageno = 1;// 刷新从第一页开始
		
		loadNews();
		
	}
	
	@Override
	public void onLastItemVisible() {
		Womedia.getInstance(SearchActivity.this).toast(R.string.is_last_page);
		mPullRefreshListView.onRefreshComplete();
	}
	
	private void loadNews() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");	
		// The search text is sent untrimmed as title.
		params.put("title", search_et.getText().toString());
		params.put("db", "lq_sp");
				
		// getUrl combines the base address and parameters into the GET URL.
		String realUrl = Womedia.getInstance(this).getApp().getUrl("http://api.example/api/a/search.ashx", params);
		
		HttpUtilsClient.getHttpClient(SearchActivity.this).send(HttpRequest.HttpMethod.GET, realUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					NewsesSet ns = JsonParser.parseJsonStrToBean(responseInfo.result, NewsesSet.class);
					// Only error "0" updates the list; other codes leave the list and placeholder
					// as they were.
					if (ns != null && "0".equals(ns.getError())) {
						List<Newses> newses = ns.getData();
						// Fewer than 20 groups, or none at all, marks this as the last page.
						if (newses == null || newses.size() < 20) {
							pagecount = pageno;
						}

						if (pageno == 1) {
							// Groups with a null or empty article list are dropped so onItemClick
							// can always take the first article.
							List<Newses> nonEmptyGroups = new ArrayList<Newses>();
							if (newses != null) {
								for (Newses n : newses) {
									if (n.getList() != null && n.getList().size() > 0) {
										nonEmptyGroups.add(n);
									}
								}
							}
							mNewsAdapter.setList(nonEmptyGroups);
						} else {
							if (newses != null) {
								for (Newses n : newses) {
									if (n.getList() != null && n.getList().size() > 0) {
										mNewsAdapter.getList().add(n);
									}
								}
							}
						}
						mNewsAdapter.notifyDataSetChanged();
						// The placeholder is hidden once a reply is applied, even when no groups
						// matched.
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Womedia.getInstance(SearchActivity.this).toast(R.string.json_error);
				} finally {
					// finally stops the refresh indicator after both good replies and parse
					// errors.
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPullRefreshListView.onRefreshComplete();
				load_null_image.setVisibility(View.GONE);
				Womedia.getInstance(SearchActivity.this).toast(R.string.http_error);
			}
		});

		
	}	
}

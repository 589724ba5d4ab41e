/*
 * Shows a paged, pull-to-refresh list of news groups for one user, fetched from one of two
 * endpoints chosen by type, and opens the tapped entry in a matching activity. The two-argument
 * constructor stores userId and type as arguments, onCreate reads them back, and onViewCreated
 * wires the list and adapter and then loads page 1. loadData builds the query for the current
 * pageno, and the success callback in load replaces the adapter's list on page 1 or appends to it
 * on later pages. pageno and pagecount are shared by the callbacks: reaching the last item
 * advances pageno until it equals pagecount, and a pull resets both before reloading.
 */
package com.ralnoro.sprb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.activity.SpecialActivity;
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

public class MyCommentOrCollectionFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{
	
	/**
	 * Bound by ViewUtils.inject in onCreateView, so this and load_null_image are null until the
	 * view exists.
	 */
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	
	private NewsAdapter mNewsAdapter;
	/**
	 * Inflated without a parent and used only as the list's empty view after a failed request.
	 */
	private ImageView load_failure_image;
	private BitmapUtils mBitmapUtils;
	private HttpUtils httpUtils;

	/**
	 * 1-based number of the page last requested; callbacks read it to choose between replacing and
	 * appending.
	 */
	private int pageno = 1;
	/**
	 * Highest page that may be requested. It starts unbounded and drops to pageno once a response
	 * has fewer than 20 groups; for example, page 3 returning 7 groups sets it to 3, so the next
	 * end-of-list only shows the last-page toast.
	 */
	private int pagecount = Integer.MAX_VALUE;
	
	private String userId;
	private int type;	/* 0：我的评论；1：我的收藏 */
	
	public MyCommentOrCollectionFragment() {
		super();
	}

	/**
	 * The arguments are also kept in a Bundle, so an instance rebuilt through the no-argument
	 * constructor reads them back in onCreate.
	 */
	public MyCommentOrCollectionFragment(String userId, int type) {
		super();
		this.userId = userId;
		this.type = type;
		Bundle args = new Bundle();
		args.putString("userId", userId);
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist when the fragment was built by the two-argument constructor or restored
		// by the framework; without them userId stays null and type stays 0.
		if (getArguments() != null) {
			userId = getArguments().getString("userId");
			type = getArguments().getInt("type");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		// Must follow the inflate so the @ViewInject fields and the @OnItemClick handler bind to
		// views inside rootView.
		ViewUtils.inject(this, rootView);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		httpUtils = HttpUtilsClient.getHttpClient(getActivity());
		httpUtils.configDefaultHttpCacheExpiry(500);
		
        // Only a pull from the top is allowed; later pages arrive through onLastItemVisible
        // instead.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        
        mNewsAdapter = new NewsAdapter(getActivity(), mBitmapUtils);
        mPullRefreshListView.setAdapter(mNewsAdapter);
        // Pauses image loading while the list is flung, but not during an ordinary scroll.
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        
        // First request uses pageno 1, so its result replaces the adapter contents.
        loadData();
	}
	
	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
		// The pull-to-refresh list counts its header row as position 0, so position 1 maps to
		// adapter index 0. Only the first News of the group is opened, and page 1 drops groups
		// with empty inner lists.
		News news = mNewsAdapter.getList().get(position - 1).getList().get(0);
		Intent intent = null;
		// Label "3" opens LiveActivity with keys as category, and "2" opens SpecialActivity with
		// keys as topicid. Any other label, including null, opens the web view with id, link and
		// the comment flag.
		if ("3".equals(news.getLabel())) {
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category", news.getKeys());
			intent.putExtra("ali_url", news.getAli_url());
		} else if ("2".equals(news.getLabel())) {
			intent = new Intent(getActivity(), SpecialActivity.class);
			intent.putExtra("topicid", news.getKeys());
		} else {
			intent = new Intent(getActivity(), NewsWebviewActivity.class);
			intent.putExtra("id", news.getId());
			intent.putExtra("link", news.getLink());
			intent.putExtra("iscomment", news.isIscomment());
		}
		// The title is added for all three targets.
		intent.putExtra("title", news.getTitle());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}
	
	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per",20);//每页多少条
		params.put("page",pageno);//第几页
		params.put("user_id",userId);//用户ID
		params.put("db","lq_sp");
		String url = null;
		// Type 0 and type 1 send the same parameters to different endpoints.
		if(type==0){
			url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.newsportal.example/api/a/comments.ashx", params);
		}else if(type==1){
			url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.newsportal.example/api/a/user_collection.ashx", params);
		}
		
		load(url);
	}
	
	private void load(String url) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					NewsesSet newsSet = JsonParser.parseJsonStrToBean(response.result, NewsesSet.class);
					// If the body does not parse or the error field is not "0", the method returns
					// without changes; the finally block still ends the refresh indicator.
					if (newsSet == null || !"0".equals(newsSet.getError())) {
						return;
					}
					List<Newses> newses = newsSet.getData();
					// A page shorter than the per value of 20 is taken as the last one.
					if (newses == null || newses.size() < 20) {
						pagecount = pageno;
					}
					// On page 1 the whole list is replaced, keeping only groups whose inner list
					// is non-empty.
					if (pageno == 1) {
						List<Newses> nonEmptyNewses = new ArrayList<Newses>();
						for (Newses s : newses) {
							if (s.getList() != null && s.getList().size() > 0) {
								nonEmptyNewses.add(s);
							}
						}
						mNewsAdapter.setList(nonEmptyNewses);
					} else {
						if (newses != null) {
							for (Newses s : newses) {
								if (s.getList() != null && s.getList().size() > 0) {
									mNewsAdapter.getList().add(s);
								}
							}
						}
					}
					mNewsAdapter.notifyDataSetChanged();
					// The empty image is hidden only when at least one group came back, counted
					// before filtering.
					if (newses != null && newses.size() > 0) {
						load_null_image.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					// Runs on every success path, including the early return, so the refresh
					// spinner always stops.
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// the failed page is asked for again at the next end of the list
				if (pageno > 1) {
					pageno--;
				}
				// The failure image shows only while the adapter is empty.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}

		});
	}

	@Override
	public void onLastItemVisible() {
		// For example, with pagecount 3 and pageno 3, this shows the last-page toast instead of
		// loading.
		if (pageno < pagecount) {
	    	pageno++;
	    	loadData();
    	} else {
    		Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
    		// Ends the loading state that the end-of-list event may have started.
    		mPullRefreshListView.onRefreshComplete();
    	}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Date and time, abbreviated, shown as the last-updated label in the pull header.
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting to page 1 makes the next success replace rather than append; pagecount starts
		// over, as more pages may exist now.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
    	loadData();
	}
	
}

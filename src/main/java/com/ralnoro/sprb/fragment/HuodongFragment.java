/*
 * Shows a paged, pull-to-refresh list of Newses groups loaded as JSON, 20 per page, and opens the
 * first News of a tapped group in NewsWebviewActivity. onViewCreated sets up the list and adapter
 * and loads page 1. onRefresh resets paging and reloads, and onLastItemVisible requests the next
 * page until a short page marks the end. The HTTP callback keeps only groups holding at least one
 * News, replacing the adapter's list on page 1 and appending afterwards; onItemClick depends on
 * that filter when it reads element 0.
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
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.adapter.HuodongAdapter;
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

public class HuodongFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	/**
	 * Inflated apart from the layout and not injected; it is used only as the list's empty view
	 * after a failed request.
	 */
	private ImageView load_failure_image;

	private HuodongAdapter mHuodongAdapter;

	/**
	 * pageno is the page last requested; pagecount stays at Integer.MAX_VALUE until a page shorter
	 * than 20 sets it to that page's number.
	 */
	private int pageno = 1;
	private int pagecount = Integer.MAX_VALUE;

	private BitmapUtils mBitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated against the container without attaching, so the layout's root parameters apply
		// while the fragment system does the attaching.
		View view = inflater.inflate(R.layout.fragment_huodong_layout,
                container, false);

		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);

		// Sets the @ViewInject fields and binds onItemClick from this view; this must come before
		// onViewCreated reads mPullRefreshListView.
		ViewUtils.inject(HuodongFragment.this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils
				.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);

		mHuodongAdapter = new HuodongAdapter(getActivity(), mBitmapUtils);

		mPullRefreshListView.setAdapter(mHuodongAdapter);

		// Images keep loading during an ordinary scroll and pause only during a fling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		loadHuodong();

	}

	@OnItemClick(R.id.pull_to_refresh_listview)
	public void onItemClick(AdapterView<?> parent, View convertView, int pos, long id) {
		// pos-1 turns the list position into an adapter index, since the code treats the list as
		// one row ahead. Each group that loadHuodong puts in the adapter has at least one News,
		// which get(0) relies on.
		News news = mHuodongAdapter.getList().get(pos-1).getList().get(0);

		Intent mIntent = new Intent(getActivity(), NewsWebviewActivity.class);
		mIntent.putExtra("id", news.getId());
		mIntent.putExtra("link", news.getLink());
        mIntent.putExtra("sharelink", news.getShare_url());
		mIntent.putExtra("title", news.getTitle());
        mIntent.putExtra("sharePic",news.getPic());
        mIntent.putExtra("des",news.getDes());
		mIntent.putExtra("iscomment",news.isIscomment());
		
		startActivity(mIntent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.no_change);

	}

	private void loadHuodong() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per", 20);
		params.put("page", pageno);
		params.put("db", "lq_sp");
		
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://m.sample-news.example/api/a/hd.ashx", params);

		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							NewsesSet mNewsesSet = JsonParser.parseJsonStrToBean(
                                    responseInfo.result, NewsesSet.class);
							// Here the error code is a string, and only "0" counts as success. A
							// null parse result or any other code leaves the list as it was, and
							// the spinner is stopped in finally.
							if (mNewsesSet != null && "0".equals(mNewsesSet
											.getError())) {
								List<Newses> list = mNewsesSet.getData();

								// The end test uses the raw page size before filtering. For
								// example, 20 groups with 3 empty still count as a full page, so
								// paging goes on even though only 17 rows are added.
								if (list == null || list.size() < 20) {
									pagecount = pageno;
								}
								// On page 1 the filtered copy replaces the adapter's list; a null
								// page gives an empty list rather than null.
								if (pageno == 1) {
									List<Newses> temp = new ArrayList<Newses>();
									if (list != null) {
										for(Newses news:list){
											if(news.getList()!= null && news.getList().size()> 0){
												temp.add(news);
											}
										}
									}
									mHuodongAdapter.setList(temp);
								} else {
									// Later pages append only non-empty groups to the adapter's
									// current list.
									if (list != null) {
										for (Newses itemList : list) {
											if(itemList.getList()!= null && itemList.getList().size()> 0){
												mHuodongAdapter.getList().add(itemList);
											}
											
										}
									}
								}

								mHuodongAdapter.notifyDataSetChanged();

								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							Womedia.getInstance(getActivity()).toast(R.string.json_error);
						}finally {
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// the failed page is asked for again at the next end of the list
						if (pageno > 1) {
							pageno--;
						}
						// Shown only while the adapter has no rows, so a failure on a later page
						// keeps the loaded rows visible.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(getActivity()).toast(R.string.http_error);
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> listView) {
		// Labels the pull header with the time of this refresh.
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Clearing pagecount too lets a refresh reach pages beyond a short page seen earlier.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadHuodong();

	}

	@Override
	public void onLastItemVisible() {
		// Requests the next page while below the known last page; at the end it shows a toast and
		// ends any pending refresh animation.
		if (pageno < pagecount) {
			pageno++;
			loadHuodong();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}

	}

}

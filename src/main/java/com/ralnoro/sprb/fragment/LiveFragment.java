/*
 * Shows a paged list of live items fetched as JSON, with pull-down refresh and load-more when the
 * last row becomes visible. pageno and pagecount are state shared by the scroll callbacks and the
 * HTTP callback: onRefresh resets both to start over, onLastItemVisible advances pageno only while
 * it is below pagecount, and the success handler in loadLiveList lowers pagecount to the current
 * page once a short page arrives. Page 1 replaces the adapter's rows and later pages are appended
 * to them. Tapping a row opens LiveActivity with that row's fields.
 */
package com.ralnoro.sprb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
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
import com.ralnoro.sprb.WomediaApplication;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.adapter.LiveNewAdapter;
import com.ralnoro.sprb.model.LiveHead;
import com.ralnoro.sprb.model.LiveNew;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.DensityUtil;
import com.ralnoro.sprb.utils.HttpUtilsClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener{
    /**
     * 1-based page number sent as the page parameter of the next request.
     */
    private int pageno = 1;
	/**
	 * Last page known to exist; MAX_VALUE means no short page has been seen yet, so
	 * onLastItemVisible keeps asking for more.
	 */
	private int pagecount = Integer.MAX_VALUE;
	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * Inflated on its own without a parent and attached only as the list's empty view after a
	 * failed request.
	 */
	private ImageView load_failure_image;
	private LiveNewAdapter mLiveAdapter;
	private BitmapUtils mBitmapUtils;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containter,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_new_layout, null);
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		// Binds the @ViewInject fields and the @OnItemClick method to the inflated view; those
		// fields are null until this call.
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WomediaApplication app = Womedia.getInstance(getActivity()).getApp();
		app.setMetric(dm);
		// Each row gets a third of the screen height minus 80dp, e.g. a 1920 px screen at density
		// 3 gives (1920 - 240) / 3 = 560 px.
		int itemheight = (app.getMetric().heightPixels-DensityUtil.dp2px(getActivity(), 80))/3;
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		// Only pull-down refresh is enabled; further pages come from onLastItemVisible instead of
		// a pull-up gesture.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mLiveAdapter = new LiveNewAdapter(getActivity(), itemheight);
		mPullRefreshListView.setAdapter(mLiveAdapter);
		// Pauses pending image loads while the list is flung, but not during ordinary scrolling.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		// 设置上拉监听器
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		// 设置下拉监听器
		mPullRefreshListView.setOnRefreshListener(this);
		loadLiveList();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Only the page number is reset here; pagecount keeps whatever value the last short page
		// set.
		pageno = 1;
	}
	@OnItemClick(value = {R.id.pull_to_refresh_listview})
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Records the tapped position in a shared static field.
		WomediaConstants.readNewsItem = position;
		// The pull-to-refresh list puts its header at position 0, so adapter rows start at
		// position 1.
		LiveHead head = mLiveAdapter.getList().get(position-1);
		Intent intent = new Intent(getActivity(),LiveActivity.class);
		intent.putExtra("category", head.getID());
		intent.putExtra("sharelink", head.getShare_url());
		intent.putExtra("title", head.getPost_title());
		intent.putExtra("articleId", head.getArticle_id());
		intent.putExtra("des", head.getPost_content());
		intent.putExtra("ali_url", head.getAli_url());
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
	}
	private void loadLiveList() {
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("action","list");
		pMap.put("per",20);
		// 20 items per page; the success handler compares the page size against the same 20 to
		// detect the last page.
		pMap.put("page",pageno);
		pMap.put("category","1");
		pMap.put("overid","6");
		pMap.put("db","lq_sp");
		String url = Womedia.getInstance(getActivity()).getApp()
				.getUrl("http://m.news.example/api/zhibo/zhibolist.ashx", pMap);
		HttpUtilsClient.getHttpClient(getActivity()).send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("live", responseInfo.result);
						try {
							LiveNew news = new Gson().fromJson(responseInfo.result,
									LiveNew.class);
							// An error value other than "0" leaves the list untouched, but the
							// finally block still ends the refresh.
							if (news != null && "0".equals(news.getError())) {
								List<LiveHead> list = news.getData();
								// A null or short page marks the end, e.g. page 3 with 7 items
								// sets pagecount to 3, so the next end-of-list only shows the
								// last-page toast.
								if (list == null || list.size() < 20) {
									pagecount = pageno;
								}
								// An empty first page keeps the rows already shown rather than
								// clearing them.
								if (pageno == 1) {
									if (list != null && list.size() > 0) {
										mLiveAdapter.setList(list);
									}
								} else {
									if (list != null) {
										for(LiveHead head:list){
											// Appends straight into the adapter's own list, so the
											// notifyDataSetChanged call below is what makes the
											// new rows appear.
											mLiveAdapter.getList().add(head);
										}
									}
								}
								mLiveAdapter.notifyDataSetChanged();
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception ex) {
							// Gson parse failures and any other exception from the branches above
							// end here with a toast.
							Womedia.getInstance(getActivity())
									.toast(R.string.json_error);
						} finally {
							// Runs on every outcome so the pull header never stays in its
							// refreshing state.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// the failed page is asked for again at the next end of the list
						if (pageno > 1) {
							pageno--;
						}
						// The failure image shows only while the adapter has no rows.
						mPullRefreshListView.setEmptyView(load_failure_image);
						load_null_image.setVisibility(View.GONE);
						mPullRefreshListView.onRefreshComplete();
						Womedia.getInstance(getActivity()).toast(
								R.string.http_error);
					}
				});
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(
				getActivity().getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting pagecount as well lets paging go past an earlier short page again after a
		// refresh.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadLiveList();
	}
	@Override
	public void onLastItemVisible() {
		if (pageno < pagecount) {
			// Incremented before the request so loadLiveList sends the new page number; onFailure
			// undoes it.
			pageno++;
			loadLiveList();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			// Stops any refresh indicator when no further page will be requested.
			mPullRefreshListView.onRefreshComplete();
		}
	}
}

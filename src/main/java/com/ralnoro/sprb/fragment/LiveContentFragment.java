/*
 * Shows one live category as a pull-to-refresh list, fetched from the live reply endpoint 20 items
 * per page. Loading page 1 or pulling down resets paging and replaces the adapter's list, while
 * reaching the last row requests the next page, which is appended. pageno and pagecount are shared
 * by both paths and by the response callback, which lowers pagecount to the current page once a
 * short page arrives. The MediaPlayer given to the adapter is stopped and released in onDestroy.
 */
package com.ralnoro.sprb.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.LiveAdapter;
import com.ralnoro.sprb.model.Live;
import com.ralnoro.sprb.model.LiveItem;
import com.ralnoro.sprb.utils.AudioPlayer;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveContentFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;

	private BitmapUtils mBitmapUtils;

	private HttpUtils httputils;

	/**
	 * 页码
	 */
	private int pageno = 1;

	/**
	 * 最大页码
	 */
	private int pagecount = Integer.MAX_VALUE;

	/**
	 * Inflated on its own in onCreateView and not injected; it becomes the list's empty view only
	 * after a request fails.
	 */
	private ImageView load_failure_image;

	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;

	@ViewInject(R.id.pull_fl)
	private FrameLayout pull_fl;

	/**
	 * Created here and passed to LiveAdapter, so the adapter and this fragment share one player;
	 * this fragment releases it.
	 */
	private MediaPlayer mediaPlayer;

	private LiveAdapter adapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout,
				null);
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pull_fl.setBackgroundColor(getResources().getColor(
				R.color.live_bg_grey));
		load_null_image.setVisibility(View.GONE);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils
				.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_news_item_image);

		// 设置线程池的大小
		mBitmapUtils.configThreadPoolSize(20);

		// Only pull-down refresh is enabled; further pages load through onLastItemVisible instead
		// of a pull-up gesture.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		mediaPlayer = new MediaPlayer();
		adapter = new LiveAdapter(getActivity(), mBitmapUtils,
				"", mediaPlayer);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);

		// Its own client with an HTTP cache expiry of 3000 ms, so a repeated URL within that
		// window may be answered from the cache.
		httputils = new HttpUtils();
		// 设置http缓存的过期时间
		httputils.configDefaultHttpCacheExpiry(3000);
		loadLive();
	}

	@Override
	public void onLastItemVisible() {
		// While pagecount is still Integer.MAX_VALUE, each time the last row shows the next page
		// is requested. Example: page 3 returns 7 items, so pagecount becomes 3; the next time the
		// bottom is reached, the is_last_page toast shows and the indicator is stopped.
		if (pageno < pagecount) {
			pageno++;
			loadLive();
		} else {
			Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting both counters lets paging continue past a previously detected last page, since
		// the fresh page 1 decides again.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadLive();
	}

	private void loadLive() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "list");
		// Requires the fragment to be created with an arguments Bundle; getArguments() returning
		// null would throw here.
		map.put("category", getArguments().getString("category"));
		map.put("page", pageno);
		// The page size must match the 20 used for the short-page check in the callback.
		map.put("per", 20);
		map.put("db", "lq_sp");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl(
				"http://news-api.example/api/zhibo/phone/reply.ashx", map);
		httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Live tempLive = JsonParser.parseJsonStrToBean(
							responseInfo.result, Live.class);
					if (tempLive.getError() == 0) {
						List<LiveItem> list = tempLive.getData();
						// Fewer than 20 items, or no data, marks the current page as the last one.
						if (list == null || list.size() < 20)
							pagecount = pageno;
						// Page 1 replaces the adapter's list, including with null; later pages
						// append, and a null list adds nothing.
						if (pageno == 1) {
							adapter.setList(list);
						} else {
							if (list != null)
								for (LiveItem l : list) {
									adapter.getList().add(l);
								}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Womedia.getInstance(getActivity()).toast(R.string.json_error);
				} finally {
					// Sits in finally, so the refresh indicator stops on success, on a non-zero
					// error and on a parse failure.
					mPullRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only on network failure does the failure image replace the list as its empty
				// view; it stays set after later successful loads.
				mPullRefreshListView.setEmptyView(load_failure_image);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// Stops the AudioPlayer instance as well as this fragment's player, then releases the
			// player, which cannot be used again after release.
			AudioPlayer.newInstance().stop();
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}

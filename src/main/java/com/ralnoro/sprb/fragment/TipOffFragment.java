/*
 * Shows a pull-to-refresh list of items fetched page by page, 20 at a time, from a remote list
 * endpoint. The fields pageno and pagecount are shared by the loader and the scroll and refresh
 * callbacks. loadPeopleVoices requests pageno. A short page lowers pagecount to that page.
 * onLastItemVisible advances pageno while it is below pagecount. onRefresh resets both and reloads
 * page 1, whose response replaces the list instead of appending to it. Clicking an item opens
 * either a details screen or a live screen, depending on the item's zhibo_id.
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
import com.ralnoro.sprb.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.sprb.adapter.EveryoneVoiceAdapter;
import com.ralnoro.sprb.model.PeopleVoice;
import com.ralnoro.sprb.model.PeopleVoices;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipOffFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView> ,PullToRefreshBase.OnLastItemVisibleListener{

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	/**
	 * This view is not in the injected layout. It is inflated on its own and becomes the list's
	 * empty view only after a failed request.
	 */
	private ImageView load_failure_image;

	private EveryoneVoiceAdapter adapter;
	private BitmapUtils mBitmapUtils;
	/**
	 * The current page is 1-based. pagecount starts at Integer.MAX_VALUE, meaning the last page is
	 * unknown, and drops to pageno once a page returns fewer than 20 items.
	 */
	private int pageno = 1;
	private int pagecount = Integer.MAX_VALUE; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this.getActivity());
		// Both the loading and the failed states of item images show the same default picture.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		// Only pulling from the top refreshes. Further pages load through onLastItemVisible
		// instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
		adapter=new EveryoneVoiceAdapter(getActivity(), mBitmapUtils);
		mPullRefreshListView.setAdapter(adapter);
		// The pause-on-fling flag is true and the pause-on-scroll flag is false, so image loading
		// waits only while the list is flung.
		mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		// The first page is requested as soon as the view exists.
		loadPeopleVoices();
	}
	/**
	 * Builds the query for the current pageno and sends an asynchronous GET. The callbacks below
	 * update the adapter and the paging state.
	 */
	private void loadPeopleVoices() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "list");
		// This page size must match the 20 that onSuccess uses to detect the last page.
		map.put("per", 20);
		map.put("page", pageno);
		map.put("check", "1");
		map.put("db", "lq_sp");
		String url=Womedia.getInstance(getActivity()).getApp().getUrl(
				"http://m.tipoff-host.example/api/a/baoliao.ashx", map);
		HttpUtils httpUtils = new HttpUtils();
		// Caches GET responses for only 500 ms, so a refresh soon after a load still reaches the
		// server.
		httpUtils.configDefaultHttpCacheExpiry(500);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							PeopleVoices peopleVoices = JsonParser.parseJsonStrToBean(
									responseInfo.result, PeopleVoices.class);
							// When the error code is not 0, the list is left as it is and no
							// message is shown. The finally block still ends the refresh
							// animation.
							if (peopleVoices.getError() == 0) {
								List<PeopleVoice> datas = peopleVoices.getData();
								// For example, if page 3 returns 7 items, pagecount becomes 3. The
								// next onLastItemVisible then finds pageno 3 is not below 3 and
								// shows the last-page toast. A null data list counts the same way.
								if (datas == null || datas.size() < 20) {
									pagecount = pageno;
								}
								// Page 1 replaces the whole list, which is how a refresh discards
								// old rows. Later pages are appended to the adapter's own list.
								if (pageno == 1) {
									adapter.setList(datas);
								} else {
									if (datas != null) {
										for (PeopleVoice peopleVoice : datas) {
											adapter.getList().add(peopleVoice);
										}
									}
								}
								adapter.notifyDataSetChanged();
								load_null_image.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							Womedia.getInstance(getActivity()).toast(R.string.json_error);
						} finally {
							// The refresh indicator is stopped on every success-path outcome,
							// including exceptions.
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// the failed page is asked for again at the next end of the list
						if (pageno > 1) {
							pageno--;
						}
						// The list shows this image only while the adapter has no rows, so a
						// failure after earlier pages keeps them visible.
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
		// The pull-to-refresh list puts its own header at position 0, so adapter rows are shifted
		// by one.
		PeopleVoice peopleVoice = adapter.getList().get(position -1);
		Intent intent = null ;
		// A zhibo_id of "0" opens the details screen with the whole item as JSON. Any other value,
		// null included, opens the live screen with the id and its ali_url.
		if("0".equals(peopleVoice.getZhibo_id())){
			intent = new Intent(getActivity(), PeopleVoiceDetailsActivity.class);
			intent.putExtra("peopleVoice",JsonParser.parseBeanToJson(peopleVoice));
		}else{
			intent = new Intent(getActivity(), LiveActivity.class);
			intent.putExtra("category",peopleVoice.getZhibo_id());
			intent.putExtra("ali_url", peopleVoice.getAli_url());
		}
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.no_change);
	}

	@Override
	public void onLastItemVisible() {
		// Another page is requested only while the last one has not yet been seen.
		if(pageno< pagecount){
			pageno++;
			loadPeopleVoices();
		} else {
			Womedia.getInstance(getActivity())
					.toast(R.string.is_last_page);
			// Ends any indicator still showing, since no request will finish it.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label shows the current date and time in abbreviated form, as the last-updated text
		// in the pull header.
		String label = DateUtils.formatDateTime(
				getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting both values makes the coming response replace the list and lifts any last-page
		// limit from earlier loads.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadPeopleVoices();
	}
}

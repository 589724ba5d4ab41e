/*
 * Shows a paged, pull-to-refresh list of content for the accounts stored locally as Gzh rows. Each
 * request reads every Gzh row from the app database, joins their ids with commas into the category
 * parameter and asks for page pageno. The callback replaces the adapter's list on page 1 and
 * appends on later pages. pageno and pagecount are shared with onLastItemVisible and onRefresh,
 * and paging ends when a page returns fewer than 20 items. alert_tv is shown whenever the adapter
 * ends up empty.
 */
package com.ralnoro.sprb.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.MySubscribeAdapter;
import com.ralnoro.sprb.model.Gzh;
import com.ralnoro.sprb.model.MySubscribe;
import com.ralnoro.sprb.model.MySubscribes;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySubscribeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.load_null_image)
	private ImageView load_null_image;
	@ViewInject(R.id.alert_tv)
	private TextView alert_tv;
	
	/**
	 * Taken from the app object in onViewCreated, before the first query runs.
	 */
	private DbUtils db;
	
	private int pageno = 1;
	/**
	 * Lowered to pageno by a short page, which stops onLastItemVisible from requesting more.
	 */
	private int pagecount = Integer.MAX_VALUE;
	
	private MySubscribeAdapter adapter;
	private BitmapUtils mBitmapUtils;
	
	private ImageView load_failure_image;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pull_to_refresh_listview_layout, null);
		load_failure_image = (ImageView) inflater.inflate(R.layout.load_failure_image_layout, null);
		ViewUtils.inject(this, rootView);
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(getActivity());
		mBitmapUtils.configDefaultLoadingImage(R.drawable.mysubscribe_default_headimage);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.mysubscribe_default_headimage);
		mBitmapUtils.configThreadPoolSize(20);
		
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setPullToRefreshOverScrollEnabled(true);
        
        adapter = new MySubscribeAdapter(getActivity(), mBitmapUtils);
        mPullRefreshListView.setAdapter(adapter);
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(mBitmapUtils, false, true));
        mPullRefreshListView.setOnLastItemVisibleListener(this);
        mPullRefreshListView.setOnRefreshListener(this);
        
        // Must be assigned before loadMySubscribe, which queries it at once.
        db = Womedia.getInstance(getActivity()).getApp().getDb();
        
        loadMySubscribe();
	}

	private void loadMySubscribe() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "list");
		params.put("per",20);//每页多少条
		params.put("page",pageno);//第几页
		String category = "";
		List<Gzh> list = null;
		StringBuilder builder = new StringBuilder();
		try {
			// The Gzh rows are read again for every page, so subscriptions changed elsewhere
			// affect the next request.
			list = db.findAll(Gzh.class);
			if (list != null) {
				for (Gzh gzh : list) {
					builder.append(gzh.getGzhid()).append(",");
				}
			}
			// Drops the trailing comma: ids 12 and 40 give "12,40", and no rows give an empty
			// string.
			category = builder.indexOf(",") == -1 ? "" : builder.substring(0, builder.length() - 1);
		} catch (DbException e) {
			e.printStackTrace();
		}
		params.put("category",category);//分类ID
		params.put("db","lq_sp");
		String url = Womedia.getInstance(getActivity()).getApp().getUrl("http://sy.subscribeapi.example/api/dy/my_con.ashx", params);
		HttpUtils httpUtils = HttpUtilsClient.getHttpClient(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					MySubscribes mySubscribes = JsonParser.parseJsonStrToBean(responseInfo.result, MySubscribes.class);
					// A numeric error of 0 marks success; any other value leaves the list
					// untouched.
					if (mySubscribes.getError() == 0) {
						List<MySubscribe> mysubscribe = mySubscribes.getData();
						if (mysubscribe == null || mysubscribe.size() < 20) {
							pagecount = pageno;
						}
						if (pageno == 1) {
							// Unlike the news list, page 1 is set as returned, with no filtering.
							adapter.setList(mysubscribe);
						} else {
							if (mysubscribe != null) {
								for (MySubscribe s : mysubscribe) {
									adapter.getList().add(s);
								}
							}
						}
						// Checked after merging, so the alert appears only when no items are shown
						// at all.
						if (adapter.getCount() == 0) {
							alert_tv.setText(R.string.my_subscribe_null_alert);
							alert_tv.setVisibility(View.VISIBLE);
						} else {
							alert_tv.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						// Hidden even when the list is empty, since alert_tv then explains the
						// empty state.
						load_null_image.setVisibility(View.GONE);
					} else if (pageno > 1) {
						pageno--;
					}
				} catch (Exception e) {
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
				// The failure image becomes visible only while the adapter holds no items.
				mPullRefreshListView.setEmptyView(load_failure_image);
				load_null_image.setVisibility(View.GONE);
				mPullRefreshListView.onRefreshComplete();
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
			}
			
		});
	}
	
	@Override
	public void onLastItemVisible() {
		// Continues only while below pagecount; for example, pageno 2 with pagecount 2 shows the
		// last-page toast.
		if (pageno < pagecount) {
	    	pageno++;
	    	loadMySubscribe();
    	} else {
    		Womedia.getInstance(getActivity()).toast(R.string.is_last_page);
    		mPullRefreshListView.onRefreshComplete();
    	}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Page 1 makes the next success replace the list, and pagecount is reopened because more
		// pages may exist now.
		pageno = 1;
		pagecount = Integer.MAX_VALUE;
		loadMySubscribe();
	}
	
}

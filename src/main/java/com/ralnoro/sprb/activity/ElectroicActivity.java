/*
 * Lists electronic newspaper issues in a two-column grid inside a pull-to-refresh scroll view,
 * with a large cover image and title above the grid. The page-1 list URL is built in onCreate and
 * stored in url; pull-down reloads url from page 1, and pull-up fetches the next page by rewriting
 * its page parameter. Confirming a date in the PopCalendar, opened from the right action-bar
 * button, replaces url with a date search and sets type to "epaperSearch", which turns off pull-up
 * paging. Each response keeps only groups whose item list is non-empty; page 1 replaces the
 * adapter list and later pages append to it. Tapping the cover or a grid cell opens
 * ShowElectronicNewspaperActivity with the chosen News serialised to JSON.
 */
package com.ralnoro.sprb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.adapter.ElectronicAdatper;
import com.ralnoro.sprb.calendar.CalendarCard.OnCellClickListener;
import com.ralnoro.sprb.calendar.CustomDate;
import com.ralnoro.sprb.calendar.PopCalendar;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.Newses;
import com.ralnoro.sprb.model.NewsesSet;
import com.ralnoro.sprb.utils.BitmapUtilsClient;
import com.ralnoro.sprb.utils.DensityUtil;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.JsonParser;
import com.ralnoro.sprb.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 电子报列表
 * 
 */
@SuppressWarnings("deprecation")
@ContentView(R.layout.activity_electronic_newspaper)
public class ElectroicActivity extends ActionBarBaseActivity implements
		OnRefreshListener2<ScrollView> {
	
	@ViewInject(R.id.elect_icon)
	private ImageView elect_icon;

	@ViewInject(R.id.elect_name)
	private TextView elect_name;

	@ViewInject(R.id.pull_to_refresh_gridview)
	private MyGridView pull_to_refresh_gridview;

	@ViewInject(R.id.electronic_scroll)
	private PullToRefreshScrollView electronic_scroll;

	/**
	 * Action-bar title, taken from the "name" extra, or app_name when that extra is empty.
	 */
	private String name;

	private ElectronicAdatper adapter;

	private BitmapUtils mBitmapUtils;

	private LayoutInflater inflater;

	private ImageView load_failure_image;

	private PopCalendar mCalendar;

	/**
	 * Column count passed to ElectronicAdatper.
	 */
	private static final int NUM_COLUMNS = 2;

	/**
	 * 1-based page number; reset to 1 by pull-down and by a date search, and incremented by
	 * pull-up.
	 */
	private int pageno = 1;
	
	/**
	 * Integer.MAX_VALUE until a page with fewer than 20 groups sets it to that page's number.
	 */
	private int pagecount = Integer.MAX_VALUE;

	/**
	 * Date chosen in the calendar, as CustomDate.toString(). The empty string means nothing has
	 * been picked, so the confirm click does nothing.
	 */
	private String checkDate = "";
	
	/**
	 * Last request URL: reused as-is by pull-down, and page-rewritten by pull-up.
	 */
	private String url;
	
	/**
	 * "epaper" for the normal listing and "epaperSearch" after a date search; only "epaper" allows
	 * pull-up paging.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			name = getResources().getString(R.string.app_name);
		}
		settingActionBar();
		if (inflater == null) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		load_failure_image = (ImageView) inflater.inflate(
				R.layout.load_failure_image_layout, null);
		mBitmapUtils = BitmapUtilsClient.getBitmapUtils(this);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_auto_scroll_view);
		mBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_news_item_image);
		mBitmapUtils.configThreadPoolSize(20);
		// BOTH enables pull-down and pull-up, which are handled by onPullDownToRefresh and
		// onPullUpToRefresh.
		electronic_scroll.setMode(Mode.BOTH);
		electronic_scroll.setOnRefreshListener(this);
		adapter = new ElectronicAdatper(this, mBitmapUtils, NUM_COLUMNS,
				1.5384616f);
		pull_to_refresh_gridview.setAdapter(adapter);
		// Parameters for page 1; per is 20, which matches the short-page check in the callback.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "list");
		map.put("per", 20);
		map.put("page", pageno);
		map.put("db", "lq_sp");
		url = Womedia.getInstance(ElectroicActivity.this).getApp().getUrl
				("http://m.news.example/api/epaper/posts.ashx", map);
		loadElectronicNewspaper(url);
		type = "epaper";
		elect_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the first News of group 0, so the list must already hold at least one
				// group.
				News news = adapter.getList().get(0).getList().get(0);
				Intent intent = new Intent(ElectroicActivity.this,ShowElectronicNewspaperActivity.class);
				intent.putExtra("news", JsonParser.parseBeanToJson(news));
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
		// Anchored below the right action-bar button. clickDate only records the date; the second
		// listener runs the search.
		mCalendar = PopCalendar.getInstance(this, right, Gravity.BOTTOM,
				new OnCellClickListener() {
					@Override
					public void clickDate(CustomDate date) {
						checkDate = date.toString();
					}

					@Override
					public void changeDate(CustomDate date) {

					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!checkDate.equals("")) {
							// The search request carries no page parameter, so the rewrite in
							// onPullUpToRefresh could not page it; type blocks that path.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("action", "list");
							map.put("title", checkDate);
							map.put("db", "lq_sp");
							url = Womedia.getInstance(ElectroicActivity.this).getApp().getUrl
									("http://m.news.example/api/epaper/ep_search.ashx", map);
							// Reset so the search results replace the list instead of being
							// appended.
							pageno = 1;
							loadElectronicNewspaper(url);
							type = "epaperSearch";
						}
					}
				}, new OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
	}

	private void settingActionBar() {
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.back_icon);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.out_to_right);
			}
		});
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.search_image);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendar.show();
			}
		});
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(name);
	}

	/**
	 * 加载电子报
	 * 
	 * @param url
	 */
	private void loadElectronicNewspaper(String url) {
		HttpUtilsClient.getHttpClient(this).send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Shown before parsing; they are hidden again only when page 1 yields
							// no groups.
							elect_icon.setVisibility(View.VISIBLE);
							elect_name.setVisibility(View.VISIBLE);
							NewsesSet newsesSet = JsonParser
									.parseJsonStrToBean(responseInfo.result,
											NewsesSet.class);
							// The error is compared as the string "0", and a null result skips all
							// list changes.
							if (newsesSet != null
									&& ("0").equals(newsesSet.getError())) {
								List<Newses> newses = newsesSet.getData();
								if (newses==null || newses.size()<20) {
									pagecount = pageno;
								}
								// Groups with a null or empty item list are dropped before display
								// on every page.
								if(pageno == 1){
									List<Newses> newList = new ArrayList<Newses>();
									for(Newses news:newses){
										if(news.getList()!=null && news.getList().size()>0){
											newList.add(news);
										}
									}
									adapter.setList(newList);
									// An empty filtered first page hides the cover and title and
									// shows a toast.
									if(newList.size() == 0){
										elect_icon.setVisibility(View.GONE);
										elect_name.setVisibility(View.GONE);
										Toast.makeText(ElectroicActivity.this,
												"\u6c92\u6709\u641c\u7d22\u5230\u76f8\u5173\u5185\u5bb9", Toast.LENGTH_SHORT).show();
									}
								} else {
									if (newses != null) {
										for (Newses news : newses) {
											if(news.getList()!=null && news.getList().size()>0){
												adapter.getList().add(news);
											}
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							Womedia.getInstance(ElectroicActivity.this).toast(R.string.json_error);
						} finally {
							// Ends the indicator after success, a non-zero error or an exception.
							electronic_scroll.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						electronic_scroll.onRefreshComplete();
						Womedia.getInstance(ElectroicActivity.this).toast(R.string.http_error);
					}
				});
	}

	/**
	 * 查看详情
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.pull_to_refresh_gridview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cover shows group 0, so grid position p opens group p+1; the last position has no
		// group p+1 and is ignored.
		if ((position + 1) != adapter.getList().size()) {
			News news = adapter.getList().get(position + 1).getList().get(0);
			Intent intent = new Intent(ElectroicActivity.this,
					ShowElectronicNewspaperActivity.class);
			intent.putExtra("news", JsonParser.parseBeanToJson(news));
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
		}
	}

	/**
	 * 设置图片和标题
	 * 
	 * @param url
	 * @param title
	 */
	public void setContent(String url, String title) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Womedia.getInstance(this).getApp().setMetric(dm);
		// Cover height is the screen height minus the left button height minus 70dp. For example,
		// 1920px minus 144px minus 210px (70dp at density 3) gives 1566px.
		int height = Womedia.getInstance(this).getApp().getMetric().heightPixels;
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,(height-left.getHeight()-DensityUtil.dp2px(this, 70)));
		// Margins of 10dp on the left, top and right, and none at the bottom.
		param.setMargins(DensityUtil.dp2px(this, 10),DensityUtil.dp2px(this,10), DensityUtil.dp2px(this, 10),0);
		elect_icon.setLayoutParams(param);
		elect_icon.setScaleType(ScaleType.CENTER_CROP);
		mBitmapUtils.display(elect_icon, url);
		elect_name.setText(title);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Reloads the stored url from page 1, which repeats the date search when one is active.
		pageno = 1;
		loadElectronicNewspaper(url);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pages further only while the last page was full and no date search is active.
		if (pageno<pagecount && type.equals("epaper")) {
			pageno++;
			// Replaces the first page=<digits> in the stored url, for example page=1 becoming
			// page=2 when pageno goes from 1 to 2.
			loadElectronicNewspaper(url.replaceFirst("page=\\d+", "page=" + pageno));
		}else{
			Womedia.getInstance(this).toast(R.string.is_last_page);
			electronic_scroll.onRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 消除弹出框
		mCalendar.destroy();
	}
}

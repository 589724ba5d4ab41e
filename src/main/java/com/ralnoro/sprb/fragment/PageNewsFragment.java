/*
 * Builds the news home screen: a horizontal channel strip above a ViewPager of per-channel
 * fragments, an action bar, and a popup for editing channel subscriptions. On view creation it
 * measures the width left for the strip and asks the application to initialise channel data. Every
 * outcome of that callback posts to mHandler, which starts InitAsyncTask to read the subscribed,
 * shown channels from the local database and build both adapters on the main thread.
 * onPageSelected keeps the strip scrolled in step with the pager through oldCurrentItem,
 * rightScollNum, showViewNum and convertViewWidth. Dismissing the popup rebuilds both adapters
 * when the subscribed list changed, then rewrites the channel rows on a background thread.
 */
package com.ralnoro.sprb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaApplication;
import com.ralnoro.sprb.activity.SearchActivity;
import com.ralnoro.sprb.activity.SlidingActivity;
import com.ralnoro.sprb.adapter.DragViewAdapter;
import com.ralnoro.sprb.adapter.NavigationAdapter;
import com.ralnoro.sprb.adapter.NewsPagerAdapter;
import com.ralnoro.sprb.listener.DragGridViewOnItemClickListener;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.utils.DensityUtil;
import com.ralnoro.sprb.view.DragGridView;
import com.ralnoro.sprb.view.NavigationHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻首页
 */
public class PageNewsFragment extends Fragment implements ViewPager.OnPageChangeListener,
		NavigationHorizontalScrollView.OnItemClickListener, View.OnClickListener {

	/**
	 * 初始化新闻分类数据
	 */
	private static final int JSON_EXCEPTION = 1;
	/**
	 * Message codes sent to mHandler by the init callback; the two error codes only add a toast,
	 * since every code ends in the same database load.
	 */
	private static final int HTTP_EXCEPTION = 2;
	private static final int INIT_DATA_END = 3;

	@ViewInject(R.id.news_viewPager)
	private ViewPager news_viewPager;

	@ViewInject(R.id.column_linearlayout)
	private LinearLayout column_linearlayout;

	@ViewInject(R.id.column)
	private NavigationHorizontalScrollView mHorizontalScrollView;

	@ViewInject(R.id.add_column)
	private ImageView add_column;

	@ViewInject(R.id.news_top_vertical_line)
	private ImageView news_top_vertical_line;
	@ViewInject(R.id.actionbar)
	private RelativeLayout actionbar;

	@ViewInject(R.id.left_image)
	private ImageView left_image;

	@ViewInject(R.id.right_image)
	private ImageView right_image;

	@ViewInject(R.id.actionbar_title)
	private TextView actionbar_title;

	/**
	 * Computed once as screen width minus the measured widths of add_column and the vertical line,
	 * e.g. 1080 - 120 - 2 = 958 px, and handed to NavigationAdapter as its parent width.
	 */
	private int mHorizontalScrollViewWidth;// 导航条的宽度

	private NavigationAdapter mNavigationAdapter;
	private InitAsyncTask mInitAsyncTask;
	private NewsPagerAdapter mNewsPagerAdapter;

	private DbUtils db;
	private WomediaApplication app;

	/** add_column用于弹出pop */
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	/**
	 * Zero means not yet computed; showPopupWindow measures it once and reuses it.
	 */
	private int numColumns;// gridview 列数
	private DragViewAdapter userAdapter, otherAdapter;
	private DragGridView userDragGridView;
	private DragGridView otherDragGridView;
	private WomediaApplication myApp;

	/** 选中的page */
	private int oldCurrentItem;
	/**
	 * Read lazily from mNavigationAdapter in onPageSelected; zero means not yet read.
	 */
	private int showViewNum;
	/**
	 * Number of one-item right scrolls currently applied to the strip; onPageSelected raises and
	 * lowers it, and a channel rebuild resets it to 0.
	 */
	private int rightScollNum;
	private int convertViewWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the instance is retained, fields such as mHorizontalScrollViewWidth survive
		// activity recreation, so the measuring block in onViewCreated is skipped the second time.
		setRetainInstance(true);// 设置Fragment数据不随Activity销毁而销毁
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 恢复保存的选中page
		if (savedInstanceState != null) {
			// Restored so that onPostExecute can reselect this page through
			// onPageSelected(oldCurrentItem).
			oldCurrentItem = savedInstanceState.getInt("oldCurrentItem");
		}

		View view = inflater.inflate(R.layout.fragment_page_news, null);

		// 注解
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		myApp = Womedia.getInstance(getActivity()).getApp();

		db = myApp.getDb();

		mHorizontalScrollView.setOnItemClickListener(this);

		// The views are not laid out yet, so they are measured with UNSPECIFIED specs to get their
		// natural sizes.
		if (mHorizontalScrollViewWidth == 0) {
			// 测量add_column宽度
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			add_column.measure(w, h);
			// 测量vertical Line
			news_top_vertical_line.measure(w, h);

			DisplayMetrics metric = myApp.getMetric();
			// Display metrics are cached on the application; the first caller fills them from the
			// default display so later readers, such as showPopupWindow, find them set.
			if (metric == null) {
				metric = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				myApp.setMetric(metric);
			}
			mHorizontalScrollViewWidth = metric.widthPixels
					- add_column.getMeasuredWidth()
					- news_top_vertical_line.getMeasuredWidth();
		}

		// 设置监听器
		add_column.setOnClickListener(this);

		// 设置Title
		left_image.setVisibility(View.VISIBLE);
		left_image.setImageResource(R.drawable.persion_login_image);
		left_image.setOnClickListener(this);

		right_image.setImageResource(R.drawable.search_image);
		right_image.setOnClickListener(this);

		actionbar_title.setVisibility(View.VISIBLE);
		actionbar_title.setText(R.string.app_name);

		news_viewPager.setOnPageChangeListener(this);

		app = (WomediaApplication) getActivity().getApplication();
		// The callback may arrive off the main thread; each outcome is turned into a message so
		// the follow-up work runs on the thread that created mHandler.
		app.initData(new WomediaApplication.InitNewsClassifyDataCallback() {

			@Override
			public void initdataHttpException() {
				Message message = mHandler.obtainMessage(HTTP_EXCEPTION);
				mHandler.sendMessage(message);
			}

			@Override
			public void initdataException() {
				Message message = mHandler.obtainMessage(JSON_EXCEPTION);
				mHandler.sendMessage(message);
			}

			@Override
			public void initdataEnd() {
				Message message = mHandler.obtainMessage(INIT_DATA_END);
				mHandler.sendMessage(message);
			}

		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("oldCurrentItem", oldCurrentItem);

	}

	/**
	 * JSON_EXCEPTION and HTTP_EXCEPTION show a toast, and INIT_DATA_END falls to default. In every
	 * case a new InitAsyncTask loads channels from the database, so the UI is built from stored
	 * data even when init failed.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case JSON_EXCEPTION:
				Womedia.getInstance(getActivity()).toast(R.string.json_error);
				break;
			case HTTP_EXCEPTION:
				Womedia.getInstance(getActivity()).toast(R.string.http_error);
				break;
			default:
				break;
			}
			mInitAsyncTask = new InitAsyncTask();
			mInitAsyncTask.execute();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops a load still running when the fragment is destroyed, so onPostExecute is not
		// delivered for it.
		if (mInitAsyncTask != null) {
			mInitAsyncTask.cancel(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Moves the strip one item per page change. Example with showViewNum 5: moving from 3 to 4 is
	 * not the last item and 4 >= 4, so the strip scrolls right by convertViewWidth and
	 * rightScollNum becomes 1. Moving left scrolls back only when the new position equals
	 * rightScollNum and is not 0, e.g. from 2 to 1 with rightScollNum 1.
	 */
	@Override
	public void onPageSelected(int position) {

		// Both values are cached on first use because the adapter knows them only after it has
		// laid out its items.
		if (showViewNum == 0) {
			showViewNum = mNavigationAdapter.getShowViewNum();
		}

		if (convertViewWidth == 0) {
			convertViewWidth = mNavigationAdapter.getConvertViewWidth();
		}

		if (position > oldCurrentItem) { // 向右滑动
			if (position == mNavigationAdapter.getCount() - 1 // 跳过最后一个元素
					|| position < showViewNum - 1) { // 跳过前 n-1个元素
			} else {
				mHorizontalScrollView.smoothScrollBy(convertViewWidth, 0);
				rightScollNum++;
			}

		} else if (position == oldCurrentItem) {
			// 重置第一个标签的文字颜色
			mHorizontalScrollView.resetFirstTextColor();
			mHorizontalScrollView.setOldPosition(position);
			// Reached when the same page is reselected, as onPostExecute does for the restored
			// page. The scroll is posted rather than done here so it runs on a later message-loop
			// turn.
			handler.sendEmptyMessage(1);
		} else { // 向左滑动
			if (position == 0 // 跳过第一个元素
					|| position - rightScollNum != 0) { // 跳过 前n-1个元素
			} else {
				mHorizontalScrollView.smoothScrollBy(-convertViewWidth, 0);
				rightScollNum--;
			}
		}

		mHorizontalScrollView.setCurrentItem(position);
		oldCurrentItem = position;
	}

	/**
	 * Scrolls the strip so the restored item is visible. Example with showViewNum 5 and
	 * oldCurrentItem 6: 6 >= 4, so it scrolls by (6 - 5 + 2) = 3 item widths.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (oldCurrentItem >= showViewNum - 1) { // 跳过前 n-1个元素
				mHorizontalScrollView.smoothScrollBy((oldCurrentItem
						- showViewNum + 2)
						* convertViewWidth, 0);
			}
			super.handleMessage(msg);
		}
	};

	/** 点击事件 */
	@Override
	public void click(int position) {
		// Called when a strip item is tapped; ViewPager calls onPageSelected only if the page
		// actually changes.
		news_viewPager.setCurrentItem(position);
	}

	class InitAsyncTask extends AsyncTask<Void, Void, List<NewsClassify>> {

		@Override
		protected List<NewsClassify> doInBackground(Void... params) {
			List<NewsClassify> lst;
			try {
				// Only rows with isshow "1" and subscription true, ordered by orderId; on
				// DbException an empty list is used, so the strip and pager are built with no
				// channels.
				lst = db.findAll(Selector.from(NewsClassify.class).where(
						"isshow", "=", "1").and("subscription", "is", true).orderBy("orderId"));
			} catch (DbException e) {
				lst = new ArrayList<NewsClassify>();
			}
			return lst;
		}

		@Override
		protected void onPostExecute(List<NewsClassify> result) {

			// The task can finish after the fragment has been detached, when getActivity() would
			// be null.
			if (PageNewsFragment.this.isAdded()) {
				mNavigationAdapter = new NavigationAdapter(getActivity(),
						result);
				mNavigationAdapter.setParentWidth(mHorizontalScrollViewWidth);
				mHorizontalScrollView.setAdapter(mNavigationAdapter);

				ArrayList<Fragment> list = new ArrayList<Fragment>();
				if (result != null) {
					for (NewsClassify classify : result) {
						// One fragment per channel, in the same order as the strip, so a strip
						// position and a page index always name the same channel. Ids "2130" and
						// "2129" get a ZhengwuFragment with 4 and 3; every other id gets a
						// NewsFragment.
						if ("2130".equals(classify.getId())) {
							list.add(ZhengwuFragment.newInstance(classify, 4));
						} else if ("2129".equals(classify.getId())) {
							list.add(ZhengwuFragment.newInstance(classify, 3));
						} else {
							list.add(NewsFragment.newInstance(classify));
						}
					}
				}
				mNewsPagerAdapter = new NewsPagerAdapter(
						PageNewsFragment.this.getChildFragmentManager(), list);
				news_viewPager.setAdapter(mNewsPagerAdapter);
				// Keeps up to five pages on each side of the current one alive.
				news_viewPager.setOffscreenPageLimit(5);
				// Passing oldCurrentItem itself takes the equal-position branch, which resets the
				// strip and scrolls it to the restored page.
				onPageSelected(oldCurrentItem);
				// Enabled only now because the popup's dismiss listener works on
				// mNavigationAdapter and mNewsPagerAdapter.
				add_column.setClickable(true);
			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		/** 添加栏目 */
		case R.id.add_column:
			showPopupWindow();
			break;
		case R.id.left_image:
			((SlidingActivity) getActivity()).openLeft();
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.no_change);
			break;
		case R.id.right_image:
			// 跳转搜索
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		}
	}

	/**
	 * The popup view, grids, adapters and window are built once and reused; the dismiss listener
	 * and display settings are set again on every show. left_image stays hidden while the popup is
	 * open.
	 */
	private void showPopupWindow() {

		left_image.setVisibility(View.GONE);
		if (popupWindow == null) {

			// 获取自定义布局文件pop.xml的视图
			if (inflater == null) {
				inflater = (LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
			}
			LinearLayout popupWindow_view = (LinearLayout) inflater.inflate(
					R.layout.addchannel_pop_layout, null);

			userDragGridView = (DragGridView) popupWindow_view
					.findViewById(R.id.have_channel_gridview);
			otherDragGridView = (DragGridView) popupWindow_view
					.findViewById(R.id.no_have_channel_gridview);

			if (numColumns == 0) {

				View view = inflater.inflate(R.layout.channel_item,
						popupWindow_view, false);
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				view.measure(w, h);
				int width = view.getMeasuredWidth();

				// ---------- 计算gridview应该有几列； start ---------
				int totalWidth = myApp.getMetric().widthPixels;
				// Example: screen 1080 px, item 200 px, margin 10dp = 30 px at density 3. 1080 /
				// 200 = 5 columns, and the row is 5*200 + (4 + 2)*30 = 1180 > 1080, so one column
				// is dropped, giving 4. The +2 counts the outer margins on both sides besides the
				// n-1 gaps.
				numColumns = totalWidth / width;
				int itemLeftMagrin = DensityUtil.dip2px(getActivity(), 10);

				int rowWidth = width * numColumns + (numColumns - 1 + 2)
						* itemLeftMagrin;
				if (rowWidth > totalWidth) {
					numColumns -= 1;
				}
				// ---------- 计算gridview应该有几列；end ---------

			}

			userDragGridView.setNumColumns(numColumns);
			otherDragGridView.setNumColumns(numColumns);

			try {

				// 用户已订阅的栏目
				List<NewsClassify> userLst = db.findAll(Selector
						.from(NewsClassify.class)
						.where("subscription", "is", true).and("isshow", "=",
								"1").orderBy("orderId"));
				userAdapter = new DragViewAdapter(getActivity(), userLst, true);

				// 用户未订阅的栏目
				List<NewsClassify> otherLst = db.findAll(Selector.from(
						NewsClassify.class).where("subscription", "is", false)
						.and("isshow", "=", "1"));
				otherAdapter = new DragViewAdapter(getActivity(), otherLst,
						false);

			} catch (DbException e) {
				Womedia.getInstance(getActivity()).toast(R.string.db_error);
			}

			// 关闭按钮
			popupWindow_view.findViewById(R.id.pop_add_column)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
						}
					});

			DisplayMetrics metric = Womedia.getInstance(getActivity())
					.getApp().getMetric();
			// Fills the screen width and the screen height minus the action bar, and is shown just
			// below the action bar.
			popupWindow = new PopupWindow(popupWindow_view,
					metric.widthPixels, metric.heightPixels
							- actionbar.getHeight());
		}
		DragGridViewOnItemClickListener listener = new DragGridViewOnItemClickListener(
				getActivity(), userDragGridView, otherDragGridView,
				userAdapter, otherAdapter);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				left_image.setVisibility(View.VISIBLE);
				// The channel list as the user left it after editing in the popup.
				final List<NewsClassify> userLst = userAdapter.getChannelLst();
				// Rebuilds only when membership or order differs; the comparison relies on
				// NewsClassify.equals. Before the channels have loaded there is nothing to rebuild.
				if (mNavigationAdapter != null && !arrayListCompare(mNavigationAdapter.getList(), userLst)) {

					// The strip goes back to the first item below, so the scroll counters are
					// reset to match.
					oldCurrentItem = 0;
					rightScollNum = 0;
					// Both lists are cleared and refilled in place, so the existing adapters and
					// the views bound to them keep the same list objects.
					mNavigationAdapter.getList().clear();
					mNewsPagerAdapter.getFragments().clear();

					for (NewsClassify classify : userLst) {
						mNavigationAdapter.getList().add(classify);
						if ("2130".equals(classify.getId())) {
							ZhengwuFragment f = ZhengwuFragment.newInstance(
									classify, 4);
							mNewsPagerAdapter.getFragments().add(f);
						} else if ("2129".equals(classify.getId())) {
							ZhengwuFragment f = ZhengwuFragment.newInstance(
									classify, 3);
							mNewsPagerAdapter.getFragments().add(f);
						} else {
							NewsFragment f = NewsFragment.newInstance(classify);
							mNewsPagerAdapter.getFragments().add(f);
						}
					}
					mNewsPagerAdapter.notifyDataSetChanged();
					mNavigationAdapter.notifyDataSetChanged();

					news_viewPager.setOffscreenPageLimit(5);
					click(0);
					mHorizontalScrollView.scrollTo(0, 0);

					// 保存到数据库
					new Thread() {
						@Override
						public void run() {
							try {
								db.delete(NewsClassify.class, WhereBuilder.b("isshow", "=", "1"));
								int order = 0;
								for (NewsClassify classify : userLst) {
									classify.setOrderId(order++);
									classify.setSubscription(true);
								}
								db.saveAll(userLst);
								for (NewsClassify classify : otherAdapter.getChannelLst()) {
									classify.setSubscription(false);
								}
								db.saveAll(otherAdapter.getChannelLst());
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});
		// Focusable plus outside-touchable means touches outside and the back key dismiss the
		// popup, which runs the dismiss listener.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.anim_add_channel_pop);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
		popupWindow.showAsDropDown(actionbar, 0, 0);
	}

	/**
	 * Order-sensitive element comparison using equals: it returns true when both are null, false
	 * when only one is null or the sizes differ. For example, [A, B] against [B, A] is false.
	 */
	private boolean arrayListCompare(List<?> list1, List<?> list2) {
		if (list1 == null && list2 == null)
			return true;
		if ((list1 == null && list2 != null) || (list1 != null && list2 == null))
			return false;
		if (list1.size() != list2.size())
			return false;
		boolean equl = true;
		for (int i = 0; i < list1.size(); i++) {
			if (!list1.get(i).equals(list2.get(i))) {
				equl = false;
				break;
			}
		}
		return equl;
	}
}

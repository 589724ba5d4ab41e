/*
 * Robolectric tests of one channel's news list, run against a stub backend. Each test hosts the
 * fragment in a bare FragmentActivity and waits on the adapter's row count until an answer has
 * been applied. It then checks paging to the last page, pull-to-refresh, which screen each tapped
 * row starts, and the greying of read items. The helpers depend on one another: positionOf scans
 * the rows that rows() counts, and tap uses positionOf to click a row and returns the intent that
 * the click started.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.AtlasActivity;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.activity.SpecialActivity;
import com.ralnoro.sprb.activity.XfiveActivity;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.model.Newses;
import com.ralnoro.sprb.model.ReadNews;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** One channel's news list. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	private FragmentActivity host;
	private NewsFragment news;
	private PullToRefreshListView ptr;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Runs before the host activity and fragment are built in each test.
		StubServer.start();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	private void open(String id, long lastTime) {
		NewsClassify c = new NewsClassify();
		c.setId(id);
		c.setLastTime(lastTime);
		news = NewsFragment.newInstance(c);
		// commitNow runs the transaction synchronously, so the fragment's view exists when
		// getView() is called on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
		ptr = (PullToRefreshListView) news.getView().findViewById(R.id.pull_to_refresh_listview);
		list = ptr.getRefreshableView();
	}

	/** Rows without the pull-to-refresh header. */
	private int rows() {
		// A null adapter means nothing has loaded yet, so polling conditions can call this from
		// the start; an adapter count of 21, for example, gives 20 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
	}

	private int positionOf(String id) {
		// Starts at 1 because position 0 is the header, and compares only the first News in each
		// row, so an id that is not first in its group is never matched.
		for (int i = 1; i <= rows(); i++) {
			if (id.equals(((News) ((Newses) list.getItemAtPosition(i)).getList().get(0)).getId())) return i;
		}
		throw new AssertionError("no row " + id);
	}

	private Intent tap(String id) {
		int p = positionOf(id);
		// Position and id are both p; the returned intent is null if the click started no
		// activity.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void itemsPageInToTheLastPageAndRefreshFromTheFirst() throws Exception {
		open("2119", 0);
		// The first page holds 20 rows; the next load adds only 2, and a page shorter than 20
		// makes the list stop paging, so the third request only shows the last-page toast.
		Await.until(() -> rows() == 20);
		news.onLastItemVisible();
		Await.until(() -> rows() == 22);
		news.onLastItemVisible();
		assertEquals(host.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
		news.onRefresh(ptr);
		// A refresh drops the extra 2 rows and reloads only the first page.
		Await.until(() -> rows() == 20);
	}

	@Test
	public void aPullBeforeTheFirstLoadLeavesItToThatLoad() throws Exception {
		open("2119", 0);
		news.onRefresh(ptr);
		// The early pull must not leave duplicates or an empty list: the test still expects
		// exactly one page of 20 rows.
		Await.until(() -> rows() == 20);
	}

	@Test
	public void theBannerComesFirstAndATapOpensTheItemsScreen() throws Exception {
		open("2117", 0);
		Await.until(() -> rows() > 0);
		// Position 1 is the first row after the header, and its type must be the banner type.
		assertEquals("hd", ((Newses) list.getItemAtPosition(1)).getType());
		assertEquals(AtlasActivity.class.getName(), tap("108").getComponent().getClassName());
		assertEquals("21", tap("109").getStringExtra("topicid"));
		Intent live = tap("110");
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("11", live.getStringExtra("category"));
		assertEquals(XfiveActivity.class.getName(), tap("111").getComponent().getClassName());
		Intent article = tap("106");
		assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://m.news.example/api/detail.aspx?id=106", article.getStringExtra("link"));
	}

	@Test
	public void aReadItemIsGreyedWhenItsScreenCloses() throws Exception {
		open("2118", 0);
		Await.until(() -> rows() > 0);
		Intent article = tap("121");
		// Waits until the read record is stored before simulating the closed screen; the title
		// greys even with RESULT_CANCELED, so the result code does not matter.
		Await.until(() -> Womedia.getInstance(host).getApp().getDb().findById(ReadNews.class, "121") != null);
		shadowOf(host).receiveResult(article, Activity.RESULT_CANCELED, null);
		int p = positionOf("121");
		TextView title = (TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.news_item_title);
		assertEquals(host.getResources().getColor(R.color.darker_gray), title.getCurrentTextColor());
	}

	@Test
	public void aFreshChannelWithoutCachedItemsLoadsThem() throws Exception {
		// stamped as loaded a minute ago, but nothing is cached: the list still comes from the backend
		open("2118", System.currentTimeMillis() - 60000);
		// Six rows can only come from the backend here, since nothing for this channel was cached.
		Await.until(() -> rows() == 6);
	}
}

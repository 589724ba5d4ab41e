/*
 * Robolectric tests of a grid of service items for one category, run against a stub backend. Each
 * test builds the category, sets a last-fetched time and a column count, and puts the fragment in
 * place with replace, so a second call swaps out the first. The tests wait for the grid adapter to
 * fill, check the cells' text and layout, and tap cells to check which screen each kind of item
 * starts. One test fills the database cache on a first fetch, then shows the category again with a
 * fresh stamp and reads the cached items at once.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.NativeGraphics;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.activity.SpecialActivity;
import com.ralnoro.sprb.activity.VideoActivty;
import com.ralnoro.sprb.model.Huodong;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.stub.StubServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZhengwuFragmentTest {

	private FragmentActivity host;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		NativeGraphics.warmUp();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	private ZhengwuFragment show(String id, long lastTime, int columns) {
		NewsClassify c = new NewsClassify();
		c.setId(id);
		c.setLastTime(lastTime);
		ZhengwuFragment f = ZhengwuFragment.newInstance(c, columns);
		// replace is used instead of add so that a second show() leaves a single grid under the
		// content view.
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
		return f;
	}

	private GridView grid() {
		return ((PullToRefreshGridView) host.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
	}

	/**
	 * The click passes no view; position and id are both the given index, and the result is null
	 * if nothing started.
	 */
	private Intent open(int position) {
		grid().performItemClick(null, position, position);
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCategoryPagesInFromTheServerAndEachItemOpensByItsKind() throws Exception {
		ZhengwuFragment f = show("2129", 0, 3);
		// Both the adapter and its count of 4 are checked, because the adapter is null until the
		// first answer arrives.
		Await.until(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 4);
		assertEquals(3, grid().getNumColumns());
		// The empty-list image stays hidden once items are listed.
		assertEquals(View.GONE, host.findViewById(R.id.load_null_image).getVisibility());
		View cell = grid().getAdapter().getView(0, null, grid());
		assertEquals("Tax office", ((TextView) cell.findViewById(R.id.fuwu_name)).getText().toString());
		// a name of two lines shows whole above the next row
		Await.until(() -> grid().getChildCount() == 4);
		TextView permits = (TextView) grid().getChildAt(1).findViewById(R.id.fuwu_name);
		assertEquals("Residence permits", permits.getText().toString());
		assertEquals(2, permits.getLineCount());
		// With 3 columns, cells 0 to 2 form the first row and cell 3 starts the second, so the
		// two-line cell 1 must end at or above cell 3's top.
		assertTrue(grid().getChildAt(1).getBottom() <= grid().getChildAt(3).getTop());

		Intent page = open(0);
		assertEquals(NewsWebviewActivity.class.getName(), page.getComponent().getClassName());
		// A page item starts the web view screen with its id and title as extras.
		assertEquals("131", page.getStringExtra("id"));
		assertEquals("Tax office", page.getStringExtra("title"));
		Intent topic = open(2);
		assertEquals(SpecialActivity.class.getName(), topic.getComponent().getClassName());
		// A topic item starts the topic screen with the topic id.
		assertEquals("21", topic.getStringExtra("topicid"));

		// four items are fewer than a page of 20: that was the last page
		f.onLastItemVisible();
		assertEquals(host.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoAndLiveItemsOpenTheirScreens() throws Exception {
		show("2130", 0, 3);
		// In this category, position 0 holds a video and position 3 a live item.
		Await.until(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 4);
		Intent video = open(0);
		assertEquals(VideoActivty.class.getName(), video.getComponent().getClassName());
		assertEquals("Harbour festival", video.getStringExtra("title"));
		Intent live = open(3);
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("11", live.getStringExtra("category"));
	}

	@Test
	public void aCategoryFetchedUnderTenMinutesAgoShowsItsCacheInTheFetchedOrder() throws Exception {
		show("2129", 0, 4);
		Await.until(() -> {
			List<Huodong> rows = Womedia.getInstance(host).getApp().getDb().findAll(Huodong.class);
			return rows != null && rows.size() == 4;
		});
		// Stamped with the current time, the second fragment counts the category as freshly
		// fetched.
		show("2129", System.currentTimeMillis(), 4);
		// read in place, before any answer could come
		assertEquals(4, grid().getAdapter().getCount());
		assertEquals("Transport topic", ((TextView) grid().getAdapter().getView(2, null, grid()).findViewById(R.id.fuwu_name)).getText().toString());
		// The item at position 2 is still the topic after reading from the cache, which shows that
		// the fetched order was kept.
		assertEquals(SpecialActivity.class.getName(), open(2).getComponent().getClassName());
	}
}

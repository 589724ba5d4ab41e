/*
 * Tests the e-paper issue screen against the stub server. setUp opens it with a name extra and
 * waits for the grid adapter to hold its first 20 entries. The newest issue is shown large above
 * the grid, and the grid cells start from the next issue; pullUp drags the scroll view up from its
 * bottom to load the next page, and a calendar popup narrows the list to one date. Tapping the
 * cover or a cell starts the issue viewer with that issue as JSON in the "news" extra.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.adapter.ElectronicAdatper;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ElectroicActivityTest {

	private ElectroicActivity activity;
	private ElectronicAdatper adapter;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectroicActivity.class).putExtra("name", "E-paper");
		activity = Robolectric.buildActivity(ElectroicActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.pull_to_refresh_gridview);
		adapter = (ElectronicAdatper) grid.getAdapter();
		Await.until(() -> adapter.getCount() == 20);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The title the grid shows in a cell, empty when the cell is hidden. */
	private String cellTitle(int position) {
		// getChildAt counts only laid-out cells, so the position must be on screen.
		TextView name = (TextView) ((GridView) activity.findViewById(R.id.pull_to_refresh_gridview))
				.getChildAt(position).findViewById(R.id.fuwu_name);
		return name.getVisibility() == View.VISIBLE ? name.getText().toString() : "";
	}

	/** A finger dragged up from the bottom of the scrolled-down page. */
	private void pullUp() {
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) activity.findViewById(R.id.electronic_scroll);
		ScrollView scroll = ptr.getRefreshableView();
		// Scrolling to the content height first puts the view at its bottom, where an upward drag
		// can pull for more.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 400, moves to 380 and then to 100, and lifts at 100: a
		// 300-pixel upward drag over 60 ms, with each event 20 ms after the last.
		float[] ys = {400, 380, 100, 100};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			// All four events share the down time t and x stays at 100; the final argument 0 is
			// the meta state.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
			ptr.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void issuesPageInWithTheFirstLargeAndLoadMoreBringsTheNextPage() throws Exception {
		assertEquals("E-paper", text(R.id.actionbar_title));
		Await.until(() -> "Issue 1203".equals(text(R.id.elect_name)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.elect_icon).getVisibility());
		// The cover shows "Issue 1203" and cell 0 shows "Issue 1202", so the grid starts one issue
		// later; cell 19's title is hidden.
		assertEquals("Issue 1202", cellTitle(0));
		assertEquals("", cellTitle(19));

		pullUp();
		// The second page adds three entries, taking the count from 20 to 23.
		Await.until(() -> adapter.getCount() == 23);
		assertEquals("Issue 1183", cellTitle(19));
		// Each adapter entry wraps a list of news; entry 22's first item is the oldest issue
		// loaded.
		assertEquals("Issue 1181", adapter.getList().get(22).getList().get(0).getTitle());

		pullUp();
		// A third pull loads nothing: the last-page toast shows and the count stays at 23.
		assertEquals(activity.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
		assertEquals(23, adapter.getCount());
	}

	@Test
	public void theCalendarSearchesTheChosenDate() throws Exception {
		activity.findViewById(R.id.right_image).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View view = popup.getContentView();
		TextView month = (TextView) view.findViewById(R.id.calendar_month);
		// Steps back one month at a time, comparing the header with the same string resource
		// formatted with 2024 and 5.
		while (!month.getText().toString().equals(activity.getString(R.string.calendar_month, 2024, 5))) {
			view.findViewById(R.id.calendar_prev).performClick();
		}
		dayCell(view, "2").performClick();
		view.findViewById(R.id.calendar_ok).performClick();
		assertFalse(popup.isShowing());

		// After the date search the list holds a single entry, which also becomes the large cover.
		Await.until(() -> adapter.getCount() == 1);
		assertEquals("Issue 1202", text(R.id.elect_name));
	}

	/**
	 * Depth-first search for the first clickable text view whose text equals the day;
	 * non-clickable views with the same text are passed over, and null means none was found.
	 */
	private static View dayCell(View root, String day) {
		if (root instanceof TextView && day.contentEquals(((TextView) root).getText()) && root.isClickable()) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = dayCell(g.getChildAt(i), day);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test
	public void theCoverAndEachCellOpenTheirIssuesPages() throws Exception {
		activity.findViewById(R.id.elect_icon).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowElectronicNewspaperActivity.class.getName(), started.getComponent().getClassName());
		News news = JsonParser.parseJsonStrToBean(started.getStringExtra("news"), News.class);
		assertEquals("Issue 1203", news.getTitle());
		assertEquals(3, news.getImgs().size());

		GridView grid = (GridView) activity.findViewById(R.id.pull_to_refresh_gridview);
		// Cell 1 holds "Issue 1201", the issue after cell 0's 1202.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		news = JsonParser.parseJsonStrToBean(shadowOf(activity).getNextStartedActivity().getStringExtra("news"), News.class);
		assertEquals("Issue 1201", news.getTitle());
	}
}

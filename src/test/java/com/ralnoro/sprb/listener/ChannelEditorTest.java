/*
 * Robolectric tests of the channel editor's two DragGridViews, inflated from the editor layout
 * into a bare Activity. The first grid holds five channels and the second holds one, each with its
 * own DragViewAdapter, and a DragGridViewOnItemClickListener is built over both. Taps are sent
 * with performItemClick; drags are sent as down, a wait past the long-press timeout, then move and
 * up events aimed at the centres of cells. The tests read the adapters' channel lists back as
 * comma-joined names.
 */
package com.ralnoro.sprb.listener;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.adapter.DragViewAdapter;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.view.DragGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The channel editor's two grids: a tap moves a channel across, a long press and drag reorders. */
@RunWith(RobolectricTestRunner.class)
public class ChannelEditorTest {

	private DragGridView mine, more;
	private DragViewAdapter mineAdapter, moreAdapter;

	@Before
	public void setUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.addchannel_pop_layout);
		mine = (DragGridView) a.findViewById(R.id.have_channel_gridview);
		more = (DragGridView) a.findViewById(R.id.no_have_channel_gridview);
		mine.setNumColumns(4);
		more.setNumColumns(4);
		// The flag passed to the adapter is true for the user's own channels and false for the
		// rest.
		mineAdapter = new DragViewAdapter(a, channels("Headlines", "Local", "Affairs", "Video", "Sports"), true);
		moreAdapter = new DragViewAdapter(a, channels("Culture"), false);
		// The listener is not stored; the tests rely only on what its constructor attaches to the
		// two grids.
		new DragGridViewOnItemClickListener(a, mine, more, mineAdapter, moreAdapter);
		// Draining the looper lays out the grids, so getChildAt returns cells for the taps and
		// drags.
		ShadowLooper.idleMainLooper();
	}

	private static List<NewsClassify> channels(String... names) {
		List<NewsClassify> l = new ArrayList<>();
		for (String n : names) {
			NewsClassify c = new NewsClassify();
			// Each channel's id and name are both set to the same string.
			c.setId(n);
			c.setCart(n);
			l.add(c);
		}
		return l;
	}

	private static String names(DragViewAdapter adapter) {
		StringBuilder b = new StringBuilder();
		for (NewsClassify c : adapter.getChannelLst()) b.append(b.length() > 0 ? "," : "").append(c.getCart());
		return b.toString();
	}

	private static void tap(DragGridView grid, int position) {
		View v = grid.getChildAt(position);
		grid.performItemClick(v, position, position);
	}

	/** Long press on one cell, move over another, let go. */
	private void drag(int from, int to) {
		touch(MotionEvent.ACTION_DOWN, mine.getChildAt(from));
		// Advances the clock past the long-press timeout by 10 ms so that the long press starts
		// the drag before any move arrives.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
		View target = mine.getChildAt(to);
		touch(MotionEvent.ACTION_MOVE, target);
		touch(MotionEvent.ACTION_UP, target);
		ShadowLooper.idleMainLooper();
	}

	private void touch(int action, View cell) {
		long now = SystemClock.uptimeMillis();
		// Cell bounds are in the grid's coordinates, so their centre is where the event lands when
		// it is dispatched to the grid.
		MotionEvent e = MotionEvent.obtain(now, now, action, (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0);
		mine.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void tapsMoveChannelsButTheFirstStays() {
		// Tapping "Headlines" at position 0 does nothing, because the first channel cannot be
		// moved out.
		tap(mine, 0);
		tap(mine, 2);
		tap(more, 0);
		// "Affairs" moved out, and "Culture" tapped in the other grid is added at the end of mine.
		assertEquals("Headlines,Local,Video,Sports,Culture", names(mineAdapter));
		assertEquals("Affairs", names(moreAdapter));
	}

	@Test
	public void dragReordersPastTheTwoFixedCells() {
		// Dragging "Sports" from 4 onto 2 puts it at 2 and shifts "Affairs" and "Video" one place
		// right.
		drag(4, 2);
		assertEquals("Headlines,Local,Sports,Affairs,Video", names(mineAdapter));
		// Dragging from 2 back onto 4 restores the first order.
		drag(2, 4);
		assertEquals("Headlines,Local,Affairs,Video,Sports", names(mineAdapter));
		// the first two cells neither move nor take another
		drag(3, 1);
		drag(0, 4);
		assertEquals("Headlines,Local,Affairs,Video,Sports", names(mineAdapter));
	}
}

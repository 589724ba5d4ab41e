/*
 * Tests SpecialActivity, the topic screen, which is started with a topic id, title and share link.
 * setUp waits until SpecialAdapter has items. Items are then opened through list taps, which add
 * one for the header row, or by clicking an adapter row view directly. The other tests cover
 * pull-to-refresh replacing the list, the last-page toast, and sharing through a chooser.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.adapter.SpecialAdapter;
import com.ralnoro.sprb.stub.StubServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpecialActivityTest {

	private SpecialActivity activity;
	private PullToRefreshListView ptr;
	private ListView list;
	private SpecialAdapter adapter;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class)
				.putExtra("topicid", "21").putExtra("title", "Topic: the new metro line")
				.putExtra("sharelink", "http://m.news.example/m/detail_zt.aspx?id=21&db=lq_sp");
		activity = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
		ptr = (PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_listview);
		list = ptr.getRefreshableView();
		// The list wraps the adapter in a HeaderViewListAdapter, so getWrappedAdapter is needed to
		// reach SpecialAdapter.
		adapter = (SpecialAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Await.until(() -> adapter.getCount() > 0);
	}

	/** Opens the item at an adapter index as a tap on its list row does (the list's header is row 0). */
	private Intent tap(int index) {
		// For example, tap(1) clicks list position 2, which opens the article with id "151".
		list.performItemClick(null, index + 1, index + 1);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theTopicsItemsOpenByKind() {
		// There are six items. Index 0 shows the topic summary in top_tv, and indexes 1, 3, 4 and
		// 5 open an article, AtlasActivity, VideoActivty and LiveActivity.
		assertEquals(6, adapter.getCount());
		View top = adapter.getView(0, null, list);
		assertEquals("Twelve stations, one new line: all about the metro's third line.", ((android.widget.TextView) top.findViewById(R.id.top_tv)).getText().toString());
		Intent article = tap(1);
		assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("151", article.getStringExtra("id"));
		assertEquals("Line 3: the route", article.getStringExtra("title"));
		// Index 3 is opened by clicking the view getView returns, not through the list's item
		// click.
		adapter.getView(3, null, list).performClick();
		Intent atlas = shadowOf(activity).getNextStartedActivity();
		assertEquals(AtlasActivity.class.getName(), atlas.getComponent().getClassName());
		assertEquals("153", atlas.getStringExtra("id"));
		Intent video = tap(4);
		assertEquals(VideoActivty.class.getName(), video.getComponent().getClassName());
		assertEquals("http://m.news.example/m/detail.aspx?id=154&uu=u7f3a9&vu=v154", video.getStringExtra("link"));
		Intent live = tap(5);
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("11", live.getStringExtra("category"));
		assertEquals("http://m.news.example/m/zhibo.aspx?category=11", live.getStringExtra("ali_url"));
	}

	@Test
	public void pullingReloadsAndTheEndSaysLastPage() throws Exception {
		List<?> first = adapter.getList();
		pull();
		// A refresh is detected by identity: getList must return a different list object from the
		// one captured before the pull. The count stays at 6.
		Await.until(() -> adapter.getList() != first);
		assertEquals(6, adapter.getCount());
		// the topic fits on one page: scrolling to its end asks for no more
		list.setSelection(6);
		// Scrolling to the end of a one-page topic must end in the is_last_page toast.
		Await.until(() -> activity.getString(R.string.is_last_page).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theShareBoardSharesTheTopicPage() {
		activity.findViewById(R.id.right_image).performClick();
		// The share button opens an AlertDialog, and its item 0 starts a chooser. The send intent
		// read from EXTRA_INTENT carries the topic link in its text and the title as its subject.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.news.example/m/detail_zt.aspx?id=21"));
		assertEquals("Topic: the new metro line", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.share_suc_str), ShadowToast.getTextOfLatestToast());
	}

	/** A finger pulling the list down from its top. */
	private void pull() {
		// Five events 20 ms apart at x=50: down at y=10, moves to 40, 120 and 400, then up at 400.
		// This is a 390-pixel drag downward from near the list's top.
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 40, 120, 400, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
	}
}

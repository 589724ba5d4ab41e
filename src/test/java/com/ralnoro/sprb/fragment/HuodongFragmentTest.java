/*
 * Hosts HuodongFragment in a bare FragmentActivity, and before each test waits until the adapter
 * of its pull-to-refresh list reports four items. Rows are rebuilt through getView to read their
 * title, state and date text. The list's scroll callbacks are fed by hand to reach the last-page
 * toast. An item click is checked for the NewsWebviewActivity intent it starts and that intent's
 * extras.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.activity.NewsWebviewActivity;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuodongFragmentTest {

	private FragmentActivity host;
	private PullToRefreshListView ptr;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HuodongFragment events = new HuodongFragment();
		// commitNow runs the transaction synchronously, so the fragment's view exists on the next
		// line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, events).commitNow();
		ptr = (PullToRefreshListView) events.getView().findViewById(R.id.pull_to_refresh_listview);
		list = ptr.getRefreshableView();
		// The list fills asynchronously, so setUp blocks until the count reaches four. The tests
		// then read positions 1 and 3.
		Await.until(() -> list.getAdapter().getCount() == 4);
	}

	private String text(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void eventsListWithTheirStateAndTheLastPageSaysSo() {
		assertEquals("Photo contest: my city", text(1, R.id.huodong_title_tv));
		assertEquals(host.getString(R.string.in_progress), text(1, R.id.huodong_states_tv));
		assertEquals("2024-04-20", text(3, R.id.huodong_date_tv));
		assertEquals(host.getString(R.string.is_over), text(3, R.id.huodong_states_tv));
		assertFalse(host.findViewById(R.id.load_null_image).isShown());

		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// A touch scroll followed by onScroll with first visible 1, 3 visible and 4 in total puts
		// the last item on screen (1 + 3 = 4), and with this data the fragment then shows the
		// last-page toast.
		ptr.onScroll(list, 1, 3, 4);
		assertEquals(host.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapOpensTheEventsArticle() {
		View row = list.getAdapter().getView(3, null, list);
		// Position and id are both 3, the Spring book swap event.
		list.performItemClick(row, 3, 3);
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(NewsWebviewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("301", i.getStringExtra("id"));
		assertEquals("http://m.news.example/api/detail.aspx?id=301", i.getStringExtra("link"));
		assertEquals("Spring book swap", i.getStringExtra("title"));
		// The extra is read with a default of true, so a missing iscomment extra would also fail
		// the check.
		assertFalse(i.getBooleanExtra("iscomment", true));
	}
}

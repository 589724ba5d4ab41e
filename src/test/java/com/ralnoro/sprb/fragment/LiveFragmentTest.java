/*
 * Hosts LiveFragment in a bare FragmentActivity, waits until its list holds more than one item,
 * and reads rows back through getView. Row 1 uses the header card (top_rl shown, bottom_ly
 * hidden). Rows 2 and 3 use the bottom layout, which shows attendance and state. Clicking position
 * 1 starts LiveActivity with the session's category, article id, title and stream page URL.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theSessionsListUnderTheirHeaderCardAndATapOpensTheLiveRoom() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LiveFragment()).commitNow();
		final ListView list = ((PullToRefreshListView) host.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// The list fills asynchronously, and the wait ends as soon as more than one item is
		// present.
		Await.until(() -> list.getAdapter().getCount() > 1);
		assertEquals(View.GONE, host.findViewById(R.id.load_null_image).getVisibility());

		View top = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, top.findViewById(R.id.top_rl).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.bottom_ly).getVisibility());
		assertEquals("Marathon day", text(top, R.id.top_title));
		assertEquals(host.getString(R.string.living_str), text(top, R.id.top_state));
		View ended = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, ended.findViewById(R.id.top_rl).getVisibility());
		assertEquals("Town hall meeting", text(ended, R.id.bottom_title));
		// Attendance is the count followed directly by the people_attend_str text, with no
		// separator.
		assertEquals("310" + host.getString(R.string.people_attend_str), text(ended, R.id.bottom_num));
		assertEquals(host.getString(R.string.end_living_str), text(ended, R.id.bottom_state));
		// Rows 2 and 3 have different end states: end_living_str for the first and stop_live_str
		// for the second.
		assertEquals(host.getString(R.string.stop_live_str), text(list.getAdapter().getView(3, null, list), R.id.bottom_state));

		// The row view is passed as null, so only the position and id reach the click listener.
		list.performItemClick(null, 1, 1);
		Intent live = shadowOf(host).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("11", live.getStringExtra("category"));
		assertEquals("110", live.getStringExtra("articleId"));
		assertEquals("Marathon day", live.getStringExtra("title"));
		assertEquals("http://m.news.example/m/zhibo.aspx?category=11", live.getStringExtra("ali_url"));
	}
}

/*
 * Tests the newspaper issue list against the stub server: it waits for the first 20 issues, moves
 * the selection to the last row so three more load, then taps the last entry and checks that the
 * issue viewer receives that issue as JSON in "news".
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.adapter.ZhengwuAdapter;
import com.ralnoro.sprb.model.News;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElectronicNewspaperActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@Test
	public void issuesPageInAndOpenTheirPages() throws Exception {
		ElectronicNewspaperActivity activity = Robolectric.buildActivity(ElectronicNewspaperActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
		ZhengwuAdapter adapter = (ZhengwuAdapter) grid.getAdapter();
		Await.until(() -> adapter.getCount() == 20);

		// scrolling to the last row brings the next page
		grid.setSelection(19);
		Await.until(() -> adapter.getCount() == 23);

		// Even with a null view, the click listener still gets position 22, the 23rd entry and the
		// last one loaded.
		grid.performItemClick(null, 22, 22);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowElectronicNewspaperActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Issue 1181", JsonParser.parseJsonStrToBean(started.getStringExtra("news"), News.class).getTitle());
	}
}

/*
 * Robolectric tests for the tabbed personal screen, whose view pager holds a comments list and a
 * collections list. list() reaches into the fragment at the given index for its pull-to-refresh
 * list. Tests log in through PersionNewActivityTest.logIn, which sets the user on the app without
 * any server call. They then wait for the user's name and both lists to load from the stub server.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PersionActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/**
	 * Fragment index is taken as the pager page, 0 for comments and 1 for collections; getView()
	 * is null until that fragment's view exists.
	 */
	static ListView list(PersionActivity a, int page) {
		return ((PullToRefreshListView) a.getSupportFragmentManager().getFragments().get(page).getView()
				.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	@Test
	public void showsTheUserAndTheirCommentsAndCollectionsInTabs() throws Exception {
		PersionNewActivityTest.logIn("1");
		PersionActivity a = Robolectric.buildActivity(PersionActivity.class).setup().get();
		TextView name = (TextView) a.findViewById(R.id.persion_name_tv);
		// Both lists are looked up before waiting, so both fragments' views must exist right after
		// setup.
		ListView comments = list(a, 0), collections = list(a, 1);
		// More than one row means at least one loaded entry beyond the first row.
		Await.until(() -> "Tester".equals(name.getText().toString())
				&& comments.getAdapter().getCount() > 1 && collections.getAdapter().getCount() > 1);
		assertTrue(a.findViewById(R.id.my_comment_tv).isSelected());
		a.findViewById(R.id.my_collection_tv).performClick();
		// Clicking the collections tab moves the pager to page 1 and moves the selection with it.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
		assertTrue(a.findViewById(R.id.my_collection_tv).isSelected() && !a.findViewById(R.id.my_comment_tv).isSelected());
		collections.performItemClick(collections.getAdapter().getView(1, null, collections), 1, 1);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
		// The stub's collection for user 1 is article 121.
		assertEquals("121", article.getStringExtra("id"));
	}

	@Test
	public void aTurnedScreenStillListsTheUsersCollections() throws Exception {
		PersionNewActivityTest.logIn("1");
		ActivityController<PersionActivity> c = Robolectric.buildActivity(PersionActivity.class).setup();
		// recreate() rebuilds the activity as a rotation would, so the collections fragment must
		// reload its list afterwards.
		c.recreate();
		ListView collections = list(c.get(), 1);
		// The adapter can be null until the recreated fragment sets it.
		Await.until(() -> collections.getAdapter() != null && collections.getAdapter().getCount() > 1);
	}

	@Test
	public void opensWithoutAUser() {
		PersionActivity a = Robolectric.buildActivity(PersionActivity.class).setup().get();
		// No user was set in this test, so the name shows the not-logged-in text.
		assertEquals(a.getString(R.string.not_logged_in), ((TextView) a.findViewById(R.id.persion_name_tv)).getText().toString());
	}
}

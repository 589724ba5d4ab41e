/*
 * Tests the screen for adding subscription sources against the stub server. open builds the
 * activity from a given intent and waits until the category list has two entries and the source
 * list has drawn rows; row finds a source by its displayed name among the rows currently laid out.
 * The first test arrives from the read screen's right image, subscribes to a source in the second
 * category, checks the database row, the toggle's tag and the result sent back, then has the read
 * screen reload its "mine" tab. The second test subscribes through the result of the source's own
 * list screen and then unsubscribes with the toggle.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.fragment.MySubscribeFragment;
import com.ralnoro.sprb.fragment.ReadFragment;
import com.ralnoro.sprb.model.Gzh;
import com.ralnoro.sprb.model.Subscribe;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddSubscribeActivityTest {

	private AddSubscribeActivity add;
	private DbUtils db;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	private void open(Intent intent) throws Exception {
		add = Robolectric.buildActivity(AddSubscribeActivity.class, intent).setup().get();
		// db is the same database the screen uses, so rows saved by the test and by the screen
		// land in one table.
		db = Womedia.getInstance(add).getApp().getDb();
		ListView carts = (ListView) add.findViewById(R.id.add_subscribe_title_listview);
		// row only searches children already laid out, so the wait also needs at least one drawn
		// source row; sources() is checked for null first in case the view is not there yet.
		Await.until(() -> carts.getCount() == 2 && sources() != null && sources().getChildCount() > 0);
	}

	private ListView sources() {
		return (ListView) add.findViewById(R.id.add_subscribe_connect_listview);
	}

	private View row(String name) {
		ListView list = sources();
		// getChildAt covers only laid-out rows, not every adapter position, so a source off screen
		// is reported as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.sourcename_tv)).getText().toString())) return row;
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void subscribingFromTheCategoriesShowsInMySubscriptions() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ReadFragment read = new ReadFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, read).commitNow();
		read.getView().findViewById(R.id.right_image).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(AddSubscribeActivity.class.getName(), started.getComponent().getClassName());
		open(started);

		assertEquals("1.5万人订阅", ((TextView) row("City Daily").findViewById(R.id.count_tv)).getText().toString());
		ListView carts = (ListView) add.findViewById(R.id.add_subscribe_title_listview);
		// Position 1 selects the second category; the wait then expects exactly two source rows
		// for it.
		carts.performItemClick(carts.getChildAt(1), 1, 1);
		Await.until(() -> sources().getChildCount() == 2);
		assertEquals("860人订阅", ((TextView) row("Harbour Life").findViewById(R.id.count_tv)).getText().toString());

		row("Harbour Life").findViewById(R.id.subscribe_add).performClick();
		// Idling the main looper runs any work the click queued on the main thread before the
		// database and tag are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(db.findById(Gzh.class, "g2"));
		// The toggle keeps its current drawable resource id in its tag, which is what both tests
		// compare.
		assertEquals(R.drawable.subscribe_add_select_icon, row("Harbour Life").findViewById(R.id.subscribe_add).getTag());
		add.findViewById(R.id.left_image).performClick();
		// Back returns RESULT_OK with dataChange set to true, which the caller reads as a signal
		// to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("dataChange", false));

		// the main screen passes the change on: "mine" reloads with the new source
		read.dataChange();
		// The "mine" tab is found among the read fragment's child fragments; if several matched,
		// the last one would win.
		MySubscribeFragment mine = null;
		for (androidx.fragment.app.Fragment f : read.getChildFragmentManager().getFragments()) {
			if (f instanceof MySubscribeFragment) mine = (MySubscribeFragment) f;
		}
		ListView list = ((PullToRefreshListView) mine.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// After the reload, position 1 must hold the newly subscribed source.
		Await.until(() -> list.getAdapter().getCount() == 2);
		View card = list.getAdapter().getView(1, null, list);
		assertEquals("Harbour Life", ((TextView) card.findViewById(R.id.sourcename_tv)).getText().toString());
	}

	@Test
	public void unsubscribingRemovesTheSource() throws Exception {
		open(new Intent());
		// a tap on the row opens the source's list, where it gets subscribed
		sources().performItemClick(row("City Daily"), 0, 0);
		Intent list = shadowOf(add).getNextStartedActivity();
		assertEquals(SubscribeListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("g1", JsonParser.parseJsonStrToBean(list.getStringExtra("subscribe"), Subscribe.class).getGzhid());
		// Saving the g1 row and then delivering an OK result with dataChange makes the add screen
		// refresh its toggles from the database.
		Gzh g = new Gzh();
		g.setGzhid("g1");
		db.save(g);
		shadowOf(add).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("dataChange", true));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View toggle = row("City Daily").findViewById(R.id.subscribe_add);
		assertEquals(R.drawable.subscribe_add_select_icon, toggle.getTag());

		toggle.performClick();
		// One tap on a subscribed source deletes its row and sets the tag back to the plain add
		// icon.
		assertNull(db.findById(Gzh.class, "g1"));
		assertEquals(R.drawable.subscribe_add_icon, toggle.getTag());
	}
}

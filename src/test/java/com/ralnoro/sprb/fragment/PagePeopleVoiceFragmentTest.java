/*
 * Robolectric tests of the tip-off screen, run against a stub backend. The screen has three pages
 * in a pager: everyone's checked tip-offs, the user's own, and everyone's unchecked ones. Logging
 * in means storing a User in the app's object store, and logging out means clearing it. Helpers
 * find a page fragment by type, wait for its list to fill, and map a description to a list
 * position that counts the header row. The tests check the rows' contents and taps, the last-page
 * toast, posting a new tip-off that then appears first in "mine", and being sent to login first
 * when logged out.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.LiveActivity;
import com.ralnoro.sprb.activity.LoginActivity;
import com.ralnoro.sprb.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.sprb.activity.ReleasePeopleVoiceActivity;
import com.ralnoro.sprb.model.PeopleVoice;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagePeopleVoiceFragmentTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	private static void login(String id) {
		User u = new User();
		u.setUser_id(id);
		// The screen treats the stored User as the logged-in user; the logged-out test clears it
		// by passing the User class name and null.
		Womedia.getInstance(RuntimeEnvironment.getApplication()).getApp().setObject(u);
	}

	/**
	 * Looks only among the screen's top-level fragments and fails the test if no fragment of that
	 * type is attached.
	 */
	private static <T extends Fragment> T page(PagePeopleVoiceFragment a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	/** The texts of the tip-offs a page lists, once its answer is in. */
	private static List<String> texts(Fragment f) throws Exception {
		ListView list = list(f);
		// More than one item is required because position 0 is always the header, so a count of 1
		// means no answer has arrived yet.
		Await.until(() -> list.getAdapter().getCount() > 1);
		List<String> l = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			l.add(((PeopleVoice) list.getAdapter().getItem(i)).getDes());
		}
		return l;
	}

	private static int row(Fragment f, String des) throws Exception {
		// Adds 1 for the header; a description that is not listed gives 0, which is the header's
		// position.
		return texts(f).indexOf(des) + 1;
	}

	@Test
	public void theTabsListTheirTipOffsAndRowsOpenTheDetailsOrTheLiveRoom() throws Exception {
		login("2");
		PagePeopleVoiceFragment a = Robolectric.buildActivity(PagePeopleVoiceFragment.class).setup().get();
		assertEquals(a.getString(R.string.da_jia), ((Button) a.findViewById(R.id.left_shape_bt)).getText().toString());
		assertEquals(a.getString(R.string.mine), ((Button) a.findViewById(R.id.right_shape_bt)).getText().toString());

		// everyone's checked tip-offs
		TipOffFragment checked = page(a, TipOffFragment.class);
		List<String> l = texts(checked);
		// The checked page lists both checked tip-offs and leaves out the unchecked noise report.
		assertTrue(l.contains("Broken street lights on Elm Road.") && l.contains("Road closed for the marathon?"));
		assertFalse(l.contains("Noise at the building site at night."));
		ListView list = list(checked);
		int r = row(checked, "Broken street lights on Elm Road.");
		View v = list.getAdapter().getView(r, null, list);
		// A checked tip-off with a reply shows the reply status, its category and one view for
		// each of its two pictures.
		assertEquals(a.getString(R.string.reply), ((TextView) v.findViewById(R.id.status_tv)).getText().toString());
		assertEquals("News clue", ((TextView) v.findViewById(R.id.cart_tv)).getText().toString());
		LinearLayout pics = (LinearLayout) v.findViewById(R.id.atlas_ly);
		assertEquals(2, pics.getChildCount());
		// A tap on the picture strip starts the details screen on its own, without going through
		// the row click.
		pics.performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(PeopleVoiceDetailsActivity.class.getName(), details.getComponent().getClassName());
		list.performItemClick(v, r, r);
		// The row click passes the whole tip-off as JSON under "peopleVoice", and the test parses
		// it back to read its URL.
		assertEquals("http://m.news.example/m/detail.aspx?id=503", JsonParser.parseJsonStrToBean(
				shadowOf(a).getNextStartedActivity().getStringExtra("peopleVoice"), PeopleVoice.class).getUrl());
		r = row(checked, "Road closed for the marathon?");
		list.performItemClick(list.getAdapter().getView(r, null, list), r, r);
		Intent live = shadowOf(a).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("11", live.getStringExtra("category"));
		// A tip-off linked to a live room starts the live screen with both the category and the
		// stream URL.
		assertEquals("http://m.news.example/m/zhibo.aspx?category=11", live.getStringExtra("ali_url"));

		// the short page was the last
		PullToRefreshListView ptr = (PullToRefreshListView) checked.getView().findViewById(R.id.pull_to_refresh_listview);
		// Fakes a finger scroll: the touch state first, then scrolling from the top to a window
		// whose last visible item is the last one (1 + count-1 = count), which should trigger
		// loading more.
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		ptr.onScroll(list, 0, 1, list.getAdapter().getCount());
		ptr.onScroll(list, 1, list.getAdapter().getCount() - 1, list.getAdapter().getCount());
		// The first page was shorter than a full page, so loading more only shows the last-page
		// toast.
		assertEquals(a.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());

		// the user's own, then everyone's unchecked ones too
		a.findViewById(R.id.right_shape_bt).performClick();
		l = texts(page(a, MyVoiceFragment.class));
		assertTrue(l.contains("Noise at the building site at night.") && l.contains("Road closed for the marathon?"));
		assertFalse(l.contains("Broken street lights on Elm Road."));
		((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.subscrib_viewPager)).setCurrentItem(2);
		l = texts(page(a, EveryoneVoiceFragment.class));
		assertTrue(l.contains("Noise at the building site at night.") && l.contains("Broken street lights on Elm Road."));
	}

	@Test
	public void aPostSentFromThePageShowsInMine() throws Exception {
		login("1");
		PagePeopleVoiceFragment a = Robolectric.buildActivity(PagePeopleVoiceFragment.class).setup().get();
		// Waits for "mine" to fill before posting, so the later check sees the list being reloaded
		// and not its first load.
		assertFalse(texts(page(a, MyVoiceFragment.class)).isEmpty());
		a.findViewById(R.id.right_image).performClick();
		ShadowActivity.IntentForResult post = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ReleasePeopleVoiceActivity.class.getName(), post.intent.getComponent().getClassName());

		// The nanoTime suffix makes the description unique, so the final check can only match this
		// test's post.
		String des = "The bus stop sign on Hill Street fell over " + System.nanoTime();
		ReleasePeopleVoiceActivity r = Robolectric.buildActivity(ReleasePeopleVoiceActivity.class, post.intent).setup().get();
		((TextView) r.findViewById(R.id.telephon_et)).setText("555-0100");
		((TextView) r.findViewById(R.id.contact_person_et)).setText("Tester");
		((TextView) r.findViewById(R.id.content_et)).setText(des);
		r.findViewById(R.id.right_image).performClick();
		Await.until(r::isFinishing);
		Thread.sleep(500); // the lists keep a GET answer for 500 ms
		// Delivers the posting screen's real result code to the tip-off screen, which should
		// reload "mine" with the new post at position 1.
		shadowOf(a).receiveResult(post.intent, shadowOf(r).getResultCode(), null);
		assertEquals(1, row(page(a, MyVoiceFragment.class), des));
	}

	@Test
	public void loggedOutMineAndPostingAskForLoginFirst() throws Exception {
		PagePeopleVoiceFragment a = Robolectric.buildActivity(PagePeopleVoiceFragment.class).setup().get();
		a.findViewById(R.id.right_shape_bt).performClick();
		ShadowActivity.IntentForResult mine = shadowOf(a).getNextStartedActivityForResult();
		// The logged-out tap starts login for a result, and the pager stays on the first page
		// until the login answers.
		assertEquals(LoginActivity.class.getName(), mine.intent.getComponent().getClassName());
		assertEquals(0, ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.subscrib_viewPager)).getCurrentItem());
		login("2");
		// After a successful login the screen continues to "mine" and lists user 2's tip-offs.
		shadowOf(a).receiveResult(mine.intent, Activity.RESULT_OK, new Intent());
		assertTrue(texts(page(a, MyVoiceFragment.class)).contains("Noise at the building site at night."));

		Womedia.getInstance(a).getApp().setObject(User.class.getName(), null);
		a.findViewById(R.id.right_image).performClick();
		ShadowActivity.IntentForResult send = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), send.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(send.intent, Activity.RESULT_OK, new Intent());
		// After login succeeds, the posting screen is started with a plain startActivity, not for
		// a result.
		assertEquals(ReleasePeopleVoiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}

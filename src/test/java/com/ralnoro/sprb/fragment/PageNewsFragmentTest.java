/*
 * Robolectric tests of the home screen's news tab, run against a stub backend. Each test builds
 * the full SlidingActivity with three permissions already granted. It waits until the channel
 * pager has an adapter, which is the sign that the channels have loaded. The tests then read the
 * tab strip's labels and check tab switching, moving a channel out in the editor popup and keeping
 * that choice across a new activity, and starting search.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.NativeGraphics;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.SearchActivity;
import com.ralnoro.sprb.activity.SlidingActivity;
import com.ralnoro.sprb.model.NewsClassify;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The news tab: channel strip, channel pages, channel editor, search. */
@RunWith(RobolectricTestRunner.class)
public class PageNewsFragmentTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		NativeGraphics.warmUp();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Every test that uses this waits on the pager adapter, so assertions never run against the
	 * empty strip shown before the categories arrive.
	 */
	private static SlidingActivity open() throws Exception {
		SlidingActivity home = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		Await.until(() -> ((ViewPager) home.findViewById(R.id.news_viewPager)).getAdapter() != null);
		return home;
	}

	/**
	 * Reads the labels from the first child of the column container and joins them with commas; an
	 * empty strip gives "".
	 */
	private static String strip(SlidingActivity home) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.column)).getChildAt(0);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			b.append(b.length() > 0 ? "," : "").append(((TextView) tabs.getChildAt(i).findViewById(R.id.column_name)).getText());
		}
		return b.toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theChannelsComeFromTheCategoriesAndATapShowsTheChannel() throws Exception {
		SlidingActivity home = open();
		assertEquals("Headlines,Local,Affairs,Video", strip(home));
		// Draining the main looper lets layout run, so the label has been measured before its line
		// count is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TextView headlines = (TextView) home.findViewById(R.id.column_name);
		// Native graphics mode measures real text, so this checks that the first label fits on one
		// line.
		assertEquals(1, headlines.getLineCount());
		ViewPager pager = (ViewPager) home.findViewById(R.id.news_viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.column)).getChildAt(0);
		// Clicking the third tab (index 2) must select page 2 of the pager and colour that tab's
		// label with the theme colour.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		TextView affairs = (TextView) tabs.getChildAt(2).findViewById(R.id.column_name);
		assertEquals(home.getResources().getColor(R.color.them_color), affairs.getCurrentTextColor());
	}

	@Test
	public void theEditorMovesAChannelOutAndTheChoiceIsKept() throws Exception {
		SlidingActivity home = open();
		home.findViewById(R.id.add_column).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView mine = (GridView) pop.getContentView().findViewById(R.id.have_channel_gridview);
		// The grid lays out its cells only after the looper drains; before that getChildAt(2)
		// would return null.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Tapping the third of my channels ("Affairs") moves it to the other grid, which then
		// holds exactly one entry.
		mine.performItemClick(mine.getChildAt(2), 2, 2);
		GridView more = (GridView) pop.getContentView().findViewById(R.id.no_have_channel_gridview);
		assertEquals(1, more.getAdapter().getCount());
		pop.dismiss();
		assertEquals("Headlines,Local,Video", strip(home));
		// The choice is written to the database asynchronously, so the test waits for an
		// unsubscribed row to appear.
		Await.until(() -> !Womedia.getInstance(home).getApp().getDb().findAll(Selector.from(NewsClassify.class)
				.where("subscription", "is", false)).isEmpty());
		// the hidden channel stays in the table
		assertNotNull(Womedia.getInstance(home).getApp().getDb().findById(NewsClassify.class, "2119"));

		// A freshly built activity shows the same three channels, which proves the choice was read
		// back from storage.
		assertEquals("Headlines,Local,Video", strip(open()));
	}

	@Test
	public void theEditorOpenedAndClosedBeforeTheChannelsLoadLeavesThemToLoad() throws Exception {
		// Built without open(), so the editor opens and closes before the channels have loaded.
		SlidingActivity home = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		home.findViewById(R.id.add_column).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		Await.until(() -> ((ViewPager) home.findViewById(R.id.news_viewPager)).getAdapter() != null);
	}

	@Test
	public void searchOpens() throws Exception {
		SlidingActivity home = open();
		home.findViewById(R.id.right_image).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// Search must start with no extras, either null or an empty bundle.
		assertTrue(search.getExtras() == null || search.getExtras().isEmpty());
	}
}

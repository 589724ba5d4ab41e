/*
 * Robolectric tests of the reading tab, run against a stub backend. The tab is hosted in a bare
 * FragmentActivity, and its two pages are child fragments: a featured list of articles and a list
 * of the user's subscribed sources. Tapping an article loads its page into a WebView, and only
 * after Browser.finish has run on that view do the tests look for a started details screen. A page
 * that yields no link starts nothing. Subscriptions are seeded as Gzh rows in the database before
 * the tab is shown.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.Browser;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.activity.SubscribeDetailsActivity;
import com.ralnoro.sprb.activity.SubscribeListActivity;
import com.ralnoro.sprb.model.Gzh;
import com.ralnoro.sprb.model.Subscribe;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadFragmentTest {

	private FragmentActivity host;
	private ReadFragment read;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** The reading tab as the main screen hosts it, with its two pages. */
	private void showReadFragment() {
		read = new ReadFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, read).commitNow();
		// Draining the looper lets the tab create its child page fragments before page() searches
		// for them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * The pages belong to the tab's child fragment manager, not to the host activity's manager.
	 */
	private <T extends Fragment> T page(Class<T> type) {
		for (Fragment f : read.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void wonderfulListsTheArticlesAndATapOpensTheDetails() throws Exception {
		showReadFragment();
		WonderfulSubscribeFragment wonderful = page(WonderfulSubscribeFragment.class);
		ListView list = list(wonderful);
		// Seven items are the header plus six articles, so position 1 is the first article.
		Await.until(() -> list.getAdapter().getCount() == 7);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Five things to do this weekend", text(row, R.id.title_tv));
		assertEquals("City Daily", text(row, R.id.sourcename_tv));

		// all six fit one page: scrolling to the end says so
		PullToRefreshListView ptr = (PullToRefreshListView) wonderful.getView().findViewById(R.id.pull_to_refresh_listview);
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// First visible 1 plus 6 visible equals the total of 7, so the end of the list has been
		// reached.
		ptr.onScroll(list, 1, 6, 7);
		assertEquals(host.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());

		list.performItemClick(row, 1, 1);
		WebView web = (WebView) wonderful.getView().findViewById(R.id.yuedu_webview);
		// The tap loads the article's detail URL into the tab's own WebView before any screen
		// starts.
		assertEquals("http://m.news.example/m/detail.aspx?id=606", shadowOf(web).getLastLoadedUrl());
		Browser.finish(web);
		Intent details = shadowOf(host).getNextStartedActivity();
		// The details screen receives the tapped article as JSON under "subscribe".
		assertEquals(SubscribeDetailsActivity.class.getName(), details.getComponent().getClassName());
		Subscribe s = JsonParser.parseJsonStrToBean(details.getStringExtra("subscribe"), Subscribe.class);
		assertEquals("Five things to do this weekend", s.getTitle());

		// an article for WeChat whose page gives no link opens nothing
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
		Browser.finish(web);
		// Null means no activity was started after the WebView finished.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void mineListsTheLatestArticlesOfEachSubscribedSource() throws Exception {
		for (String id : new String[] {"g1", "g3"}) {
			Gzh g = new Gzh();
			g.setGzhid(id);
			// Two subscribed sources are stored before the tab is built, and the mine page shows
			// one card for each, after the header.
			Womedia.getInstance(host).getApp().getDb().save(g);
		}
		showReadFragment();
		read.getView().findViewById(R.id.right_shape_bt).performClick();
		MySubscribeFragment mine = page(MySubscribeFragment.class);
		ListView list = list(mine);
		// Three items are the header plus the two source cards.
		Await.until(() -> list.getAdapter().getCount() == 3);
		// The list creates its child views only after layout, so getChildAt(1) needs the looper
		// drained first.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View card = list.getChildAt(1);
		assertEquals("City Daily", text(card, R.id.sourcename_tv));
		ListView articles = (ListView) card.findViewById(R.id.sub_listview);
		// Each card holds its own nested article list; the article at position 1 is checked by
		// title.
		assertEquals(3, articles.getAdapter().getCount());
		assertEquals("New bike lanes explained", text(articles.getAdapter().getView(1, null, articles), R.id.title_tv));
		assertEquals("Food Notes", text(list.getAdapter().getView(2, null, list), R.id.sourcename_tv));

		// the source's header opens its list
		card.findViewById(R.id.top_rl).performClick();
		Intent source = shadowOf(host).getNextStartedActivity();
		assertEquals(SubscribeListActivity.class.getName(), source.getComponent().getClassName());
		// The source list screen receives the card's source as JSON, carrying id "g1".
		assertEquals("g1", JsonParser.parseJsonStrToBean(source.getStringExtra("subscribe"), Subscribe.class).getGzhid());

		// an article opens its details; the page's answer comes on the JavaBridge thread
		articles.performItemClick(articles.getChildAt(1), 1, 1);
		View progress = card.findViewById(R.id.progressbar);
		// The card's progress bar shows while the article's page loads and is hidden again once a
		// details screen has started.
		assertEquals(View.VISIBLE, progress.getVisibility());
		Browser.finish((WebView) card.findViewById(R.id.mysub_webview));
		Intent details = shadowOf(host).getNextStartedActivity();
		assertEquals(SubscribeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("New bike lanes explained", JsonParser.parseJsonStrToBean(details.getStringExtra("subscribe"), Subscribe.class).getTitle());
		assertEquals(View.GONE, progress.getVisibility());

		// an article for WeChat whose page gives no link opens nothing
		articles.performItemClick(articles.getChildAt(2), 2, 2);
		Browser.finish((WebView) card.findViewById(R.id.mysub_webview));
		assertNull(shadowOf(host).getNextStartedActivity());
		// The progress bar is hidden even when no link was found and nothing started.
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void mineWithoutSubscriptionsSaysHowToAddThem() throws Exception {
		// Nothing is stored in the Gzh table here, so the mine page has no sources to list.
		showReadFragment();
		TextView alert = (TextView) page(MySubscribeFragment.class).getView().findViewById(R.id.alert_tv);
		Await.until(() -> alert.getVisibility() == View.VISIBLE);
		assertEquals(host.getString(R.string.my_subscribe_null_alert), alert.getText().toString());
		// The tab's right-hand image button is shown on this screen.
		assertTrue(read.getView().findViewById(R.id.right_image).isShown());
	}
}

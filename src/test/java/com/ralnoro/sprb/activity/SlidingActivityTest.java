/*
 * Tests the home screen, SlidingActivity: its tabs and their fragments, the crowdfunding tab, the
 * sliding menu, double-back exit, push intents that open a named item, and the start of
 * OnlineService. setUp grants phone-state and storage permissions before each test. open builds
 * the activity and drains the main looper, so posted work has run before any assertion.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.Browser;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.fragment.HuodongFragment;
import com.ralnoro.sprb.fragment.LiveFragment;
import com.ralnoro.sprb.fragment.MallFragment;
import com.ralnoro.sprb.fragment.MinshengFragment;
import com.ralnoro.sprb.fragment.PageNewsFragment;
import com.ralnoro.sprb.fragment.ReadFragment;
import com.ralnoro.sprb.service.OnlineService;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlidingActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static SlidingActivity open(Intent intent) {
		SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void theTabsShowTheirScreens() {
		SlidingActivity a = open(new Intent());
		TabHost tabs = (TabHost) a.findViewById(R.id.my_tabhost);
		// titles and screens are parallel arrays. Selecting the tab tagged with title i must show
		// a visible fragment of class i, found under that same tag.
		int[] titles = { R.string.tab_news, R.string.tab_live, R.string.tab_huodong, R.string.tab_electronic_business, R.string.tab_lives, R.string.tab_read };
		Class<?>[] screens = { PageNewsFragment.class, LiveFragment.class, HuodongFragment.class, MallFragment.class, MinshengFragment.class, ReadFragment.class };
		for (int i = 0; i < titles.length; i++) {
			tabs.setCurrentTabByTag(a.getString(titles[i]));
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Fragment f = a.getSupportFragmentManager().findFragmentByTag(a.getString(titles[i]));
			// The screen's simple class name is the failure message, so a failure names the tab
			// that broke.
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(f) && f.isVisible());
		}
	}

	@Test
	public void theCrowdfundingTabOpensItsPageWithTheProjects() throws Exception {
		SlidingActivity a = open(new Intent());
		((TabHost) a.findViewById(R.id.my_tabhost)).setCurrentTabByTag(a.getString(R.string.tab_zhongchou));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Selecting the crowdfunding tab starts ZhongchouActivity for a result with request code
		// 1016. That recorded intent is then used to build the page itself.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ZhongchouActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1016, started.requestCode);

		ActivityController<ZhongchouActivity> c = Robolectric.buildActivity(ZhongchouActivity.class, started.intent).setup();
		ZhongchouActivity page = c.get();
		WebView web = (WebView) page.findViewById(R.id.fuwu_webview_jmt);
		// sent to the background while the page loads
		c.pause().saveInstanceState(new Bundle()).stop();
		// Even after pause, save and stop, Browser.finish must return the loaded page's text, the
		// web view stays visible, and no login dialog fragment was added.
		assertTrue(Browser.finish(web).contains("A playground for Elm Road"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertNull(page.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));
	}

	@Test
	public void aChangedSubscriptionReachesTheReadingTab() {
		SlidingActivity a = open(new Intent());
		((TabHost) a.findViewById(R.id.my_tabhost)).setCurrentTabByTag(a.getString(R.string.tab_read));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent list = new Intent(a, SubscribeListActivity.class);
		a.startActivityForResult(list, 1013);
		// A RESULT_OK carrying dataChange=true for request 1013 must leave the reading tab's
		// fragment visible.
		shadowOf(a).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("dataChange", true));
		assertTrue(a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.tab_read)).isVisible());
	}

	@Test
	public void theMenuSlidesInFromTheNewsTitleAndOutAgain() {
		SlidingActivity a = open(new Intent());
		assertFalse(a.getSlidingMenu().isMenuShowing());
		a.findViewById(R.id.left_image).performClick();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.v_filter).getVisibility());
		// sliding() toggles the menu, so after the left_image click opened it, this call closes it
		// and hides the v_filter overlay.
		a.sliding();
		assertFalse(a.getSlidingMenu().isMenuShowing());
		assertEquals(View.GONE, a.findViewById(R.id.v_filter).getVisibility());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		SlidingActivity a = open(new Intent());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(a.getString(R.string.press_an_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The second press comes right after the first, so the activity finishes instead of
		// showing the toast again.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	/**
	 * Builds a push-style intent with an "extra_bundle" holding id, tag and title. In these tests
	 * tag "1" opens AtlasActivity, "3" LiveActivity, and "4" and "7" NewsWebviewActivity.
	 */
	private static Intent push(String id, String tag) {
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("tag", tag);
		b.putString("title", "pushed");
		return new Intent().putExtra("extra_bundle", b);
	}

	@Test
	public void aPushOpensTheItemItNames() throws Exception {
		Intent atlas = shadowOf(open(push("108", "1"))).getNextStartedActivity();
		assertEquals(AtlasActivity.class.getName(), atlas.getComponent().getClassName());
		assertEquals("108", atlas.getStringExtra("id"));
		// turned, the home is made again and does not open the item once more
		ActivityController<SlidingActivity> turned = Robolectric.buildActivity(SlidingActivity.class, push("108", "1")).setup();
		assertNotNull(shadowOf(turned.get()).getNextStartedActivity());
		turned.recreate();
		// getNextStartedActivity consumed the first start, so this null shows the recreated
		// activity started nothing for the same intent.
		assertNull(shadowOf(turned.get()).getNextStartedActivity());

		// For tag "3" the id is passed as the live category rather than as an article id.
		Intent live = shadowOf(open(push("11", "3"))).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("11", live.getStringExtra("category"));

		Intent article = shadowOf(open(push("106", "4"))).getNextStartedActivity();
		assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://m.news.example/api/detail.aspx?id=106&db=lq_sp", article.getStringExtra("link"));

		Intent vote = shadowOf(open(push("106", "7"))).getNextStartedActivity();
		// Tag "7" opens the same web activity, but it loads the vote URL built from the id, and
		// the loaded page must contain the stub's text.
		NewsWebviewActivity page = Robolectric.buildActivity(NewsWebviewActivity.class, vote).setup().get();
		WebView web = page.findViewById(R.id.activity_news_webview_layout_WebView);
		assertEquals("http://m.news.example/cms/news/vote/v.aspx?i=106&db=lq_sp", shadowOf(web).getLastLoadedUrl());
		assertTrue(Browser.finish(web).contains("Council approves the school budget"));
	}

	@Test
	public void theDeviceRegistersForPushAndTheServiceStarts() throws Exception {
		SlidingActivity a = open(new Intent());
		// The service starts after setup returns, so the test waits for it. It must be
		// OnlineService with CMD set to "RESET".
		Await.until(() -> shadowOf(a).peekNextStartedService() != null);
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(OnlineService.class.getName(), service.getComponent().getClassName());
		assertEquals("RESET", service.getStringExtra("CMD"));
	}
}

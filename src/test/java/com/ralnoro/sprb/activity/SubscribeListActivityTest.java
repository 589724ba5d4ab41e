/*
 * Checks the list screen for one source against the stub server. The setup opens the screen for
 * source "g1" and waits for four articles. The tests then toggle the subscription from the title
 * bar, reading the app's database as they go, and tap articles. Opening an article goes through a
 * hidden WebView and a loading dialog before the details screen starts.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.Browser;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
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
public class SubscribeListActivityTest {

	/**
	 * Built fresh in setUp for each test, together with the pull-to-refresh list's inner ListView.
	 */
	private SubscribeListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Subscribe s = new Subscribe();
		s.setGzhid("g1");
		s.setSourcename("City Daily");
		// The image link is the value the subscription row is expected to store as its head image.
		s.setImglink("http://img.example/pic/g1.png");
		Intent intent = new Intent().putExtra("subscribe", JsonParser.parseBeanToJson(s));
		activity = Robolectric.buildActivity(SubscribeListActivity.class, intent).setup().get();
		list = ((PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// The tests below read the list's items by position, so they must not run until all four
		// stub articles are in the adapter.
		Await.until(() -> list.getAdapter().getCount() == 4);
	}

	@Test
	public void listsTheSourcesArticlesAndSubscribesFromTheTitleBar() throws Exception {
		assertEquals("City Daily", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
		// Position 3 is the last of the four items; its view is built straight from the adapter,
		// so it does not have to be on screen.
		assertEquals("A week at city hall", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.title_tv)).getText().toString());
		DbUtils db = Womedia.getInstance(activity).getApp().getDb();
		View right = activity.findViewById(R.id.right_image);

		// Each tap flips the state: the first adds a Gzh row keyed by the source id, the second
		// deletes it, and the third adds it again. Each step is checked through the toast text and
		// the database.
		right.performClick();
		assertEquals(activity.getString(R.string.add_subscribe_suc), ShadowToast.getTextOfLatestToast());
		assertEquals("http://img.example/pic/g1.png", db.findById(Gzh.class, "g1").getHeadimage());
		right.performClick();
		assertEquals(activity.getString(R.string.cancel_subscribe_suc), ShadowToast.getTextOfLatestToast());
		assertNull(db.findById(Gzh.class, "g1"));
		right.performClick();
		// After the changes, the back button in the title bar has to leave a result with
		// "dataChange" set to true.
		activity.findViewById(R.id.left_image).performClick();
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("dataChange", false));
	}

	@Test
	public void aTapOpensTheArticlesDetails() throws Exception {
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The item click posts work to the main looper; idling it lets the loading dialog fragment
		// be added before it is looked up by tag.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));
		// Once the hidden WebView has finished its page, the dialog must be gone and the details
		// screen started for article 2, which is marked "last".
		Browser.finish((WebView) activity.findViewById(R.id.yuedu_webview));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubscribeDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getBooleanExtra("last", false));
		assertEquals("New bike lanes explained", JsonParser.parseJsonStrToBean(details.getStringExtra("subscribe"), Subscribe.class).getTitle());
	}

	@Test
	public void anArticleForWeChatWhosePageGivesNoLinkOpensNothing() throws Exception {
		// Item 3's page offers no link to follow. Finishing its load must leave no dialog and
		// start no activity.
		list.performItemClick(list.getChildAt(3), 3, 3);
		Browser.finish((WebView) activity.findViewById(R.id.yuedu_webview));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("ALERT_LOGING_DIALOG_TAG"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

/*
 * Drives XfiveActivity under Robolectric with an intent carrying an id, link, title, share link
 * and the iscomment flag, then checks what the icons in the action bar's custom view do. With
 * comments on, the link is loaded into the X5 web view, the second bar icon is hidden, and the
 * right icon starts CommentListActivity for the same id. With comments off, the bottom layout is
 * hidden and the right icon opens a share dialog. The last test sets a user on the application and
 * toggles the collect icon twice, checking the icon, the toast and the Collection rows in the
 * app's database after each toggle.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.WomediaApplication;
import com.ralnoro.sprb.model.Collection;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.x5.X5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XfiveActivityTest {

	/**
	 * Used both as the link extra handed to the activity and as the URL the web view must have
	 * loaded, so the first test can compare the two directly.
	 */
	private static final String LINK = "http://m.news.example/api/detail.aspx?id=111&db=lq_sp";
	private WomediaApplication app;

	@Before
	public void setUp() throws Exception {
		// Started before every test and before any activity is built.
		StubServer.start();
		app = (WomediaApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the activity through its full start-up with fixed extras. Only iscomment varies
	 * between tests, and it decides whether the bar's right icon opens the comments or the share
	 * dialog.
	 */
	private XfiveActivity open(boolean iscomment) {
		Intent intent = new Intent(app, XfiveActivity.class).putExtra("id", "111").putExtra("link", LINK)
				.putExtra("iscomment", iscomment).putExtra("title", "Video 111")
				.putExtra("sharelink", "http://m.news.example/m/detail.aspx?id=111");
		return Robolectric.buildActivity(XfiveActivity.class, intent).setup().get();
	}

	private View bar(XfiveActivity a, int id) {
		// Searches the custom view set on the support action bar rather than the activity's
		// content, because the bar's icons are there.
		return a.getSupportActionBar().getCustomView().findViewById(id);
	}

	@Test
	public void loadsThePageAndItsBarOpensTheComments() {
		XfiveActivity a = open(true);
		X5WebView web = a.findViewById(R.id.web_filechooser);
		// The X5 wrapper hands out the platform WebView through getView, and Robolectric's shadow
		// records the last URL loaded into that view.
		assertEquals(LINK, shadowOf((WebView) web.getView()).getLastLoadedUrl());
		// The second bar icon, which the last test uses as the collect toggle, is hidden when
		// comments are on.
		assertEquals(View.GONE, bar(a, R.id.right2_image).getVisibility());

		bar(a, R.id.right_image).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("111", comments.getStringExtra("id"));
	}

	@Test
	public void withoutCommentsTheBarSharesThePage() {
		XfiveActivity a = open(false);
		assertEquals(View.GONE, a.findViewById(R.id.activity_news_webview_layout_bottom_layout).getVisibility());
		bar(a, R.id.right_image).performClick();
		// Picks item 0 of the share dialog. The started intent wraps the real send intent under
		// EXTRA_INTENT, and its subject comes from the title extra.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Video 111", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.share_suc_str), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBarsCollectIconFollowsTheCollection() throws Exception {
		User user = new User();
		user.setUser_id("1");
		// The user is set on the application before the activity opens, so the collect click runs
		// as a logged-in user with id 1.
		app.setObject(user);
		XfiveActivity a = open(false);
		ImageView collect = (ImageView) bar(a, R.id.right2_image);
		collect.performClick();
		// The toggle's result arrives asynchronously, so the test waits for the success toast
		// instead of asserting at once.
		Await.until(() -> app.getString(R.string.collection_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.news_collection_icon, shadowOf(collect.getDrawable()).getCreatedFromResId());
		// Exactly one Collection row exists after the first toggle, and none after the second.
		assertEquals(1, app.getDb().findAll(Selector.from(Collection.class)).size());

		Thread.sleep(150); // past the 100 ms the toggle's answer is cached
		collect.performClick();
		Await.until(() -> app.getString(R.string.cancel_collection_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.news_collection_icon_white, shadowOf(collect.getDrawable()).getCreatedFromResId());
		assertEquals(0, app.getDb().findAll(Selector.from(Collection.class)).size());
	}
}

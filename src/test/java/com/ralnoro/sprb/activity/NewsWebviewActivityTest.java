/*
 * Robolectric tests for the article screen: loading, sharing, collecting and uncollecting, and
 * commenting. open() builds the same extras that the news list sends. app is the Robolectric
 * application cast to WomediaApplication; tests use it to set the logged-in user and to query the
 * local database. With no user set, collecting or commenting starts the login screen for a result.
 * The tests run that login screen, feed its result back with receiveResult, then wait on toasts
 * for the asynchronous server answer.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.WomediaApplication;
import com.ralnoro.sprb.model.Collection;
import com.ralnoro.sprb.model.Comment;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsWebviewActivityTest {

	/**
	 * Fetched again in setUp because Robolectric creates a new application for each test.
	 */
	private WomediaApplication app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = (WomediaApplication) RuntimeEnvironment.getApplication();
	}

	/** The article as the news list opens it. */
	private NewsWebviewActivity open(String id) {
		// link is the URL the WebView is expected to load, while sharelink is expected at the end
		// of the shared text.
		Intent intent = new Intent(app, NewsWebviewActivity.class).putExtra("id", id).putExtra("iscomment", true)
				.putExtra("link", "http://m.news.example/api/detail.aspx?id=" + id + "&db=lq_sp")
				.putExtra("sharelink", "http://m.news.example/m/detail.aspx?id=" + id)
				.putExtra("title", "Article " + id).putExtra("sharePic", "http://img.example/pic/n106.png")
				.putExtra("des", "What happened");
		return Robolectric.buildActivity(NewsWebviewActivity.class, intent).setup().get();
	}

	/**
	 * Resolves a string resource so it can be compared with toast texts.
	 */
	private String toast(int resId) {
		return app.getString(resId);
	}

	@Test
	public void loadsTheArticleAndSharesItFromTheTitleBar() {
		NewsWebviewActivity a = open("106");
		WebView web = a.findViewById(R.id.activity_news_webview_layout_WebView);
		// The WebView must load link, not sharelink.
		assertEquals("http://m.news.example/api/detail.aspx?id=106&db=lq_sp", shadowOf(web).getLastLoadedUrl());
		View share = a.findViewById(R.id.right_image);
		assertEquals(View.VISIBLE, share.getVisibility());

		share.performClick();
		// Item 2 of the share dialog leads to the system chooser, whose wrapped intent is read
		// below.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Article 106", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.news.example/m/detail.aspx?id=106"));
		assertEquals(toast(R.string.share_suc_str), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectingLogsInFirstAndASecondTapUncollects() throws Exception {
		NewsWebviewActivity a = open("104");
		// No user is set, so the tap starts the login screen for a result instead of collecting.
		a.findViewById(R.id.activity_news_webview_layout_collection_iv).performClick();
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l.findViewById(R.id.user_email_et)).setText("test@news.example");
		((EditText) l.findViewById(R.id.user_pass_et)).setText("secret");
		l.findViewById(R.id.login).performClick();
		Await.until(l::isFinishing);
		// Feeding the login result back makes the screen carry out the collection that was tapped
		// for.
		shadowOf(a).receiveResult(login, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		Await.until(() -> toast(R.string.collection_suc).equals(ShadowToast.getTextOfLatestToast()));
		// The collection is also stored in the local database under user 1.
		assertEquals(1, collections("104"));

		Thread.sleep(150); // past the 100 ms the toggle's answer is cached
		a.findViewById(R.id.activity_news_webview_layout_collection_iv).performClick();
		Await.until(() -> toast(R.string.cancel_collection_suc).equals(ShadowToast.getTextOfLatestToast()));
		// Uncollecting removes the local row too.
		assertEquals(0, collections("104"));
	}

	/**
	 * Counts local Collection rows for this article and user 1, the id that the stub's e-mail
	 * login returns.
	 */
	private int collections(String id) throws Exception {
		return app.getDb().findAll(Selector.from(Collection.class)
				.where(WhereBuilder.b("collectionid", "=", id).and("userid", "=", "1"))).size();
	}

	@Test
	public void aLoggedInUsersCommentTopsTheCommentsList() throws Exception {
		User user = new User();
		user.setUser_id("2");
		// Setting the user directly skips the login screen.
		app.setObject(user);
		NewsWebviewActivity a = open("106");
		EditText box = a.findViewById(R.id.comment_content_et);
		box.setText("  See you at the meeting  ");
		// Once the comment box holds text, the share row is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.activity_news_webview_layout_share_ly).getVisibility());
		a.findViewById(R.id.send_comment_tv).performClick();
		Await.until(() -> toast(R.string.comment_suc).equals(ShadowToast.getTextOfLatestToast()));
		// A sent comment clears the box.
		assertEquals("", box.getText().toString());

		CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class,
				new Intent(app, CommentListActivity.class).putExtra("id", "106")).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.comments_pull_to_refresh_listview)).getRefreshableView();
		// Position 0 is not the newest comment, so waiting for more than one row waits for the
		// first comment to load.
		Await.until(() -> rows.getCount() > 1);
		Comment top = (Comment) rows.getItemAtPosition(1);
		// The surrounding spaces were trimmed before sending.
		assertEquals("See you at the meeting", top.getComment_content());
		// The author name is the one the server holds for user 2; the test never sets it.
		assertEquals("Reader", top.getComment_author());
	}

	@Test
	public void aCancelledLoginSendsNoComment() {
		NewsWebviewActivity a = open("106");
		((EditText) a.findViewById(R.id.comment_content_et)).setText("Hello");
		a.findViewById(R.id.send_comment_tv).performClick();
		// Sending without a user first asks for a login.
		Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		// A cancelled login returns no data.
		shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		// No toast at all means neither a success nor an error answer came.
		assertNull(ShadowToast.getLatestToast());
		// The typed text is kept for a later try.
		assertEquals("Hello", ((EditText) a.findViewById(R.id.comment_content_et)).getText().toString());
	}
}

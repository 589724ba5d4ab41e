/*
 * Tests the comment list screen against the stub server: paging when the last item is reached,
 * refreshing from the first page, the message for an article with no comments, and sending a
 * comment. open builds the screen for an article id and keeps both the pull-to-refresh list and
 * its inner ListView, and shown reads the comment count through that inner list.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.WomediaApplication;
import com.ralnoro.sprb.model.Comment;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

	private WomediaApplication app;
	private CommentListActivity activity;
	private PullToRefreshListView ptr;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = (WomediaApplication) RuntimeEnvironment.getApplication();
	}

	private void open(String id) {
		activity = Robolectric.buildActivity(CommentListActivity.class,
				new Intent(app, CommentListActivity.class).putExtra("id", id)).setup().get();
		ptr = activity.findViewById(R.id.comments_pull_to_refresh_listview);
		rows = ptr.getRefreshableView();
	}

	/** Comments shown, without the list's header row. */
	private int shown() {
		// For example, a first page of 20 comments gives an adapter count of 21, and shown returns
		// 20.
		return rows.getAdapter().getCount() - 1;
	}

	@Test
	public void commentsPageInUpToTheLastPageAndRefreshFromTheFirst() throws Exception {
		open("101");
		Await.until(() -> shown() == 20);
		assertEquals("Lovely place for a walk.", ((Comment) rows.getItemAtPosition(1)).getComment_content());
		// The callback is called directly, as the list would call it on reaching its end; the
		// second page adds 2 comments, for 22.
		activity.onLastItemVisible();
		Await.until(() -> shown() == 22);
		// A further call loads nothing and only shows the last-page toast.
		activity.onLastItemVisible();
		assertEquals(app.getString(R.string.is_last_page), ShadowToast.getTextOfLatestToast());

		// Refreshing reloads from the first page, so the count goes back to 20 instead of staying
		// at 22.
		activity.onRefresh(ptr);
		Await.until(() -> shown() == 20);
	}

	@Test
	public void anArticleWithoutCommentsSaysSo() throws Exception {
		open("102");
		TextView alert = activity.findViewById(R.id.alert_tv);
		Await.until(() -> alert.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.comment_list_null), alert.getText().toString());
	}

	@Test
	public void aSentCommentNeedsTextAndGoesOnTop() throws Exception {
		User user = new User();
		user.setUser_id("1");
		user.setUser_head("http://img.example/pic/head1.png");
		app.setObject(user);
		open("103");
		// With an empty box the send only shows a toast and nothing is posted.
		activity.findViewById(R.id.send_comment_tv).performClick();
		assertEquals(app.getString(R.string.comment_null_alert), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.comment_content_et)).setText("When does it open?");
		activity.findViewById(R.id.send_comment_tv).performClick();
		Await.until(() -> app.getString(R.string.comment_suc).equals(ShadowToast.getTextOfLatestToast()));
		// Position 1 is the first comment below the header, so the sent comment must be on top,
		// carrying the stored user's head picture.
		Comment top = (Comment) rows.getItemAtPosition(1);
		assertEquals("When does it open?", top.getComment_content());
		assertEquals("Tester", top.getComment_author());
		assertEquals(user.getUser_head(), top.getUser_head());
	}
}

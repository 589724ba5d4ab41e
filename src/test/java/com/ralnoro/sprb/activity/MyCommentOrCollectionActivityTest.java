/*
 * Robolectric tests for the screen that lists one user's comments (type 0) or collections (type
 * 1). Each test makes a fresh user straight through the stub server's HTTP API with get(), and
 * seeds a comment or collection the same way. It then opens the activity with userId and type
 * extras and waits for its pull-to-refresh list to fill. Clicking an item must start the article
 * screen with that article's id and title, and an empty list must show an alert text instead.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.stub.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCommentOrCollectionActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/**
	 * Reads the whole response as one string: the \A delimiter matches only at the start of input,
	 * so next() returns everything, and it throws NoSuchElementException on an empty body.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** A user of its own, signed in through QQ, so other tests' comments and collections stay apart. */
	static String newUser() throws Exception {
		// The nanoTime-based openid makes a new QQ account on every call.
		String json = get("http://m.newsapp.example/api/a/login.ashx?action=qqlogin&openid=qq-" + System.nanoTime() + "&db=lq_sp");
		// The new user's id sits under data.user_id in the login answer.
		return new JSONObject(json).getJSONObject("data").getString("user_id");
	}

	static MyCommentOrCollectionActivity open(String userId, int type) {
		Intent intent = new Intent().putExtra("userId", userId).putExtra("type", type);
		return Robolectric.buildActivity(MyCommentOrCollectionActivity.class, intent).setup().get();
	}

	static ListView list(MyCommentOrCollectionActivity a) {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter the tests count and
		// click.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	@Test
	public void aCommentedArticleShowsUpAndOpens() throws Exception {
		String uid = newUser();
		get("http://m.newsapp.example/api/a/comments.ashx?action=add&post_id=106&comment_content=Good&user_id=" + uid + "&db=lq_sp");
		MyCommentOrCollectionActivity a = open(uid, 0);
		ListView list = list(a);
		// The list counts one row beyond the single seeded comment, so the comment sits at
		// position 1.
		Await.until(() -> list.getAdapter().getCount() == 2);
		assertEquals(a.getString(R.string.my_comment), ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		// performItemClick needs a row view, so one is built from the adapter for position 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsWebviewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("106", article.getStringExtra("id"));
		// The title comes from the server's article data, not from the comment.
		assertEquals("Council approves the school budget", article.getStringExtra("title"));
	}

	@Test
	public void aCollectedArticleShowsUpAndEmptyListsSaySo() throws Exception {
		String uid = newUser();
		MyCommentOrCollectionActivity a = open(uid, 1);
		TextView alert = (TextView) a.findViewById(R.id.alert_tv);
		// The list loads asynchronously, so the test waits for the alert before reading its text.
		Await.until(() -> alert.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.collection_list_null), alert.getText().toString());
		MyCommentOrCollectionActivity comments = open(uid, 0);
		TextView none = (TextView) comments.findViewById(R.id.alert_tv);
		Await.until(() -> none.getVisibility() == View.VISIBLE);
		// The same user's comment list shows its own empty text.
		assertEquals(a.getString(R.string.comment_list_null), none.getText().toString());

		// another user, so the list's answer cache does not give back the empty page
		String collector = newUser();
		get("http://m.newsapp.example/api/a/user_collection.ashx?action=add&inf_id=121&user_id=" + collector + "&db=lq_sp");
		a = open(collector, 1);
		ListView list = list(a);
		// Again one row above the single collected article.
		Await.until(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Article 121 is the one collected above.
		assertEquals("121", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}
}

/*
 * Robolectric tests for the personal page, which shows the user's name and head picture and leads
 * to their comments and collections. logIn() puts a User with only an id on the app through the
 * Womedia singleton, and PersionActivityTest reuses it. The name and picture the tests wait for
 * are not in that User, so the page must fetch them from the stub server. Without a user the
 * entries lead to login; with one, they open MyCommentOrCollectionActivity with the user id and a
 * type.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersionNewActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/**
	 * Only the id is set; the name and head shown must come from the server for that id.
	 */
	public static void logIn(String userId) {
		User user = new User();
		user.setUser_id(userId);
		// Uses RuntimeEnvironment because it is called before any activity exists.
		Womedia.getInstance(RuntimeEnvironment.getApplication()).getApp().setObject(user);
	}

	@Test
	public void showsTheUsersNameAndHeadAndOpensTheirLists() throws Exception {
		logIn("1");
		PersionNewActivity a = Robolectric.buildActivity(PersionNewActivity.class).setup().get();
		TextView name = (TextView) a.findViewById(R.id.user_name);
		ImageView head = (ImageView) a.findViewById(R.id.persion_head_iv);
		// Waits for both the name and the head bitmap, requiring the bitmap to be wider than it is
		// tall, as the stub's head picture is.
		Await.until(() -> "Tester".equals(name.getText().toString()) && head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() > ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight());
		a.findViewById(R.id.my_collection_ry).performClick();
		Intent lists = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCommentOrCollectionActivity.class.getName(), lists.getComponent().getClassName());
		assertEquals("1", lists.getStringExtra("userId"));
		// type 1 asks for collections; the fallback of 0 here would mean comments, so a missing
		// extra fails.
		assertEquals(1, lists.getIntExtra("type", 0));
	}

	@Test
	public void withoutAUserItOffersLogin() {
		PersionNewActivity a = Robolectric.buildActivity(PersionNewActivity.class).setup().get();
		assertEquals(a.getString(R.string.not_logged_in), ((TextView) a.findViewById(R.id.user_name)).getText().toString());
		// Without a user the entry opens login instead of the list.
		a.findViewById(R.id.my_comment_ry).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Logging in after the activity started is enough, since the click checks the user at that
		// moment.
		logIn("1");
		a.findViewById(R.id.my_comment_ry).performClick();
		assertEquals(MyCommentOrCollectionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutForgetsTheUser() {
		logIn("1");
		PersionNewActivity a = Robolectric.buildActivity(PersionNewActivity.class).setup().get();
		// Logout must clear the app's user and close the screen.
		a.findViewById(R.id.logout_tv).performClick();
		assertNull(Womedia.getInstance(a).getApp().getLoggedInUser());
		assertTrue(a.isFinishing());
	}
}

/*
 * Builds SlidingActivity with the phone-state and storage permissions granted, lets the main
 * looper settle, then works the side menu by clicking its views in the home activity. One test
 * walks the logged-out path: a member entry starts LoginActivity, that activity runs with test
 * credentials, and its result is fed back to home. The menu then shows the user's name until
 * logout clears it. Another test checks which screen each entry starts and, once a user with id 1
 * is set on the app, the extras the member entries pass. The last test confirms that the
 * clear-cache dialog's positive button deletes the whole save directory.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.activity.AboutMeActivity;
import com.ralnoro.sprb.activity.FeedbackActivity;
import com.ralnoro.sprb.activity.FuwuWebviewActivity;
import com.ralnoro.sprb.activity.LoginActivity;
import com.ralnoro.sprb.activity.MyCommentOrCollectionActivity;
import com.ralnoro.sprb.activity.PersionActivity;
import com.ralnoro.sprb.activity.SecretActivity;
import com.ralnoro.sprb.activity.SlidingActivity;
import com.ralnoro.sprb.activity.UserAgreementActivity;
import com.ralnoro.sprb.stub.StubServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The side menu of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LeftFragmentTest {

	private SlidingActivity home;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Granted on the application before the activity is built, so the activity is created with
		// these permissions already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		home = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		// Runs the tasks queued during start-up, so the menu is in its initial state before any
		// assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * The menu's views are found through the home activity itself. Returns the next intent the
	 * click started, or null if there was none.
	 */
	private Intent press(int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private String userName() {
		return ((TextView) home.findViewById(R.id.user_name)).getText().toString();
	}

	@Test
	public void loggedOutEntriesAskForLoginAndTheMenuShowsTheUserAfterIt() throws Exception {
		assertEquals(home.getString(R.string.not_logged_in), userName());
		// The collection entry needs a login, so while logged out it starts LoginActivity instead.
		Intent login = press(R.id.my_collection_ry);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) a.findViewById(R.id.user_email_et)).setText("test@news.example");
		((EditText) a.findViewById(R.id.user_pass_et)).setText("secret");
		a.findViewById(R.id.login).performClick();
		// Login completes asynchronously. The activity finishing shows it has set its result.
		Await.until(a::isFinishing);
		// Robolectric does not pass results between separately built activities, so the login
		// result is delivered to home by hand as RESULT_OK.
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		// After a successful login the sliding menu is open.
		assertTrue(home.getSlidingMenu().isMenuShowing());
		// The name appears only once the logged-in user's data has loaded, so the test waits for
		// it.
		Await.until(() -> "Tester".equals(userName()));

		// logging out closes the menu and forgets the user
		home.findViewById(R.id.logout_tv).performClick();
		assertFalse(home.getSlidingMenu().isMenuShowing());
		assertNull(Womedia.getInstance(home).getApp().getLoggedInUser());
		home.findViewById(R.id.left_image).performClick();
		// After the left image is clicked, the name field reads the logged-out text again.
		assertEquals(home.getString(R.string.not_logged_in), userName());
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		assertEquals(FeedbackActivity.class.getName(), press(R.id.feedback_ry).getComponent().getClassName());
		assertEquals(SecretActivity.class.getName(), press(R.id.secret__ry).getComponent().getClassName());
		assertEquals(UserAgreementActivity.class.getName(), press(R.id.user_agree_ry).getComponent().getClassName());
		assertEquals(AboutMeActivity.class.getName(), press(R.id.about_me_ry).getComponent().getClassName());
		assertEquals(PersionActivity.class.getName(), press(R.id.persion_head_iv).getComponent().getClassName());

		com.ralnoro.sprb.model.User user = new com.ralnoro.sprb.model.User();
		user.setUser_id("1");
		Womedia.getInstance(home).getApp().setObject(user);
		Intent comments = press(R.id.my_comment_ry);
		// The comments and collection entries open the same screen, told apart by type 0 and 1,
		// with the user's id passed as userId. The -1 default makes a missing type fail.
		assertEquals(MyCommentOrCollectionActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("userId"));
		assertEquals(0, comments.getIntExtra("type", -1));
		assertEquals(1, press(R.id.my_collection_ry).getIntExtra("type", -1));
		Intent orders = press(R.id.my_order);
		assertEquals(FuwuWebviewActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(home.getString(R.string.my_order), orders.getStringExtra("name"));
		// The order page URL ends with the user's id as appuid, so it depends on the user set
		// above.
		assertTrue(orders.getStringExtra("reurl").endsWith("do=myorder&m=wdl_shopping&appuid=1"));
	}

	@Test
	public void clearingTheCacheDeletesTheSaveFolder() throws Exception {
		// Putting a file inside a nested folder checks that deletion also removes folders that are
		// not empty.
		File dir = new File(WomediaConstants.SAVE_DIR, "download");
		dir.mkdirs();
		new File(dir, "x.jpg").createNewFile();
		home.findViewById(R.id.clear_cash_ry).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The whole SAVE_DIR is gone after confirming, not just the download folder.
		assertFalse(new File(WomediaConstants.SAVE_DIR).exists());
	}
}

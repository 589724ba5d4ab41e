/*
 * Robolectric tests that drive the login screen by typing into its fields and clicking its
 * buttons, against the stub server started before each test. Each test builds a fresh activity
 * with open(), fills fields with type(), clicks, then waits with Await.until for the asynchronous
 * answer before checking anything. That answer is either the activity finishing or a toast
 * appearing. The checks cover the result code, the result intent's user_id extra and the user held
 * by the Womedia app singleton. The registration test also runs the registration screen that login
 * starts, then feeds that screen's result back to the login screen.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.stub.StubServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test here sends requests that the stub server answers, so it is started before any
		// activity is built.
		StubServer.start();
	}

	/**
	 * Builds the activity with an empty intent; setup() takes it through create, start and resume
	 * so its views can be found and clicked.
	 */
	static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
	}

	/**
	 * Sets the text of the view with the given id, which must be an EditText or the cast throws
	 * ClassCastException.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void passwordLoginKeepsTheUserAndReturnsItsId() throws Exception {
		LoginActivity a = open();
		type(a, R.id.user_email_et, "test@news.example");
		type(a, R.id.user_pass_et, "secret");
		a.findViewById(R.id.login).performClick();
		// The login answer arrives asynchronously, so the checks below wait until the activity has
		// called finish().
		Await.until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Both the returned extra and the user kept by the app must carry id 1 for this e-mail
		// account.
		assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("user_id"));
		assertEquals("1", Womedia.getInstance(a).getApp().getLoggedInUser().getUser_id());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity a = open();
		type(a, R.id.user_email_et, "test@news.example");
		type(a, R.id.user_pass_et, "wrong");
		a.findViewById(R.id.login).performClick();
		// Waits for any toast, then checks that it carries the server's own error text rather than
		// a resource string.
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("wrong e-mail or password", ShadowToast.getTextOfLatestToast());
		// A failed login leaves the screen open for another try.
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyEmailOrPasswordShowsItsToastAndSendsNothing() throws Exception {
		LoginActivity a = open();
		// Both fields are empty, so the e-mail check fires first; the toast is read without
		// waiting, so the check runs within the click itself.
		a.findViewById(R.id.login).performClick();
		assertEquals(a.getString(R.string.username_null_alert), ShadowToast.getTextOfLatestToast());
		type(a, R.id.user_email_et, "test@news.example");
		// A password of only spaces must still be rejected as empty.
		type(a, R.id.user_pass_et, "  ");
		a.findViewById(R.id.login).performClick();
		// Drains queued main-thread work so that any posted toast or dialog has been shown before
		// the asserts.
		shadowOf(a.getMainLooper()).idle();
		assertEquals(a.getString(R.string.password_null_alert), ShadowToast.getTextOfLatestToast());
		// No dialog at all is taken as proof that no request went out.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void qqWeiboAndWechatLoginEachEndLoggedIn() throws Exception {
		// Gathers the id from each button; three distinct ids at the end show that each provider
		// logs in its own account.
		Set<String> ids = new HashSet<String>();
		for (int button : new int[] { R.id.login_qq, R.id.login_sinlang, R.id.login_weixin }) {
			LoginActivity a = open();
			a.findViewById(button).performClick();
			Await.until(a::isFinishing);
			String id = shadowOf(a).getResultIntent().getStringExtra("user_id");
			assertEquals(id, Womedia.getInstance(a).getApp().getLoggedInUser().getUser_id());
			// None of the third-party accounts may reuse the e-mail account's id 1.
			assertNotEquals("1", id);
			ids.add(id);
		}
		assertEquals(3, ids.size());
	}

	@Test
	public void registrationIsStartedForAResultAndItsAccountLogsIn() throws Exception {
		LoginActivity a = open();
		a.findViewById(R.id.registered).performClick();
		// Registration must be started for a result, with request code 1004, so that its outcome
		// comes back to this activity.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RegisteredActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1004, started.requestCode);

		// nanoTime makes the address unique, so repeated runs never register the same address
		// twice.
		String email = "new" + System.nanoTime() + "@news.example";
		// Built from the very intent that login started, so it sees the same extras.
		RegisteredActivity r = Robolectric.buildActivity(RegisteredActivity.class, started.intent).setup().get();
		type(r, R.id.nickname_et, "Newcomer");
		type(r, R.id.emaill_et, email);
		type(r, R.id.password_et, "pw1");
		r.findViewById(R.id.right_image).performClick();
		Await.until(r::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

		// Hands the registration result back as if that screen had returned, which must fill the
		// e-mail field with the new address.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		assertEquals(email, ((EditText) a.findViewById(R.id.user_email_et)).getText().toString());
		// The password field was never typed into, yet the login succeeds, so receiving the result
		// must also fill in the password.
		a.findViewById(R.id.login).performClick();
		Await.until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().hasExtra("user_id"));
	}

	@Test
	public void theBackIconClosesTheScreen() {
		LoginActivity a = open();
		// The back icon finishes the activity within the click, so no wait is needed.
		a.findViewById(R.id.left_image).performClick();
		assertTrue(a.isFinishing());
	}
}

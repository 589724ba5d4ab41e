/*
 * Exercises the registration form's submit button, right_image. Blank fields are rejected one at a
 * time with a toast. A refusal from the stub server keeps the screen open and shows the server's
 * message.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisteredActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@Test
	public void emptyFieldsShowTheirToasts() {
		RegisteredActivity r = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		r.findViewById(R.id.right_image).performClick();
		assertEquals(r.getString(R.string.nickname_null_alert), ShadowToast.getTextOfLatestToast());
		LoginActivityTest.type(r, R.id.nickname_et, "Newcomer");
		r.findViewById(R.id.right_image).performClick();
		assertEquals(r.getString(R.string.email_null_alert), ShadowToast.getTextOfLatestToast());
		LoginActivityTest.type(r, R.id.emaill_et, "a@news.example");
		r.findViewById(R.id.right_image).performClick();
		assertEquals(r.getString(R.string.password_null_alert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTakenEmailShowsTheServersMessage() throws Exception {
		RegisteredActivity r = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		LoginActivityTest.type(r, R.id.nickname_et, "Again");
		LoginActivityTest.type(r, R.id.emaill_et, "test@news.example");
		LoginActivityTest.type(r, R.id.password_et, "x");
		r.findViewById(R.id.right_image).performClick();
		// The server's answer arrives after the click returns, so the test waits for any toast
		// before comparing its text. The expected text is the refusal for an e-mail the stub
		// already holds.
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("this e-mail is registered already", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
	}
}

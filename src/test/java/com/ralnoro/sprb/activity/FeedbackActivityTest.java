/*
 * Tests the feedback form against the stub server: each empty field gets its own toast and the
 * screen stays open, while a filled form is sent, thanked and closed. The sent text is then read
 * back from the stub server's feedback list to show it arrived.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.stub.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	private FeedbackActivity f;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
	}

	@Test
	public void feedbackReachesTheServerThanksAndCloses() throws Exception {
		// The nanoTime suffix makes the text unique to this run, so finding it in the list proves
		// this submission arrived and not an earlier one.
		String text = "Please add a dark mode " + System.nanoTime();
		LoginActivityTest.type(f, R.id.contact_information_ed, "13800000000");
		LoginActivityTest.type(f, R.id.content_ed, text);
		f.findViewById(R.id.submit_tv).performClick();
		Await.until(f::isFinishing);
		assertEquals(f.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
		try (InputStream in = new URL("http://m.news-portal.example/api/a/feedback.ashx?action=list&db=lq_sp").openStream()) {
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// response.
			String list = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(list, list.contains(text) && list.contains("13800000000"));
		}
	}

	@Test
	public void emptyFieldsShowTheirToasts() {
		// Contact is checked before content: with both fields empty, the contact toast shows.
		f.findViewById(R.id.submit_tv).performClick();
		assertEquals(f.getString(R.string.contact_type_alert), ShadowToast.getTextOfLatestToast());
		LoginActivityTest.type(f, R.id.contact_information_ed, "13800000000");
		f.findViewById(R.id.submit_tv).performClick();
		assertEquals(f.getString(R.string.content_null_alert), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
	}
}

/*
 * Opens the service web page screen with "name" and "reurl" extras and checks that the name
 * becomes the title, that the web view loads the reurl address and that the back image finishes
 * the screen.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnoro.sprb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FuwuWebviewActivityTest {

	@Test
	public void opensTheServicePageUnderItsName() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FuwuWebviewActivity.class)
				.putExtra("name", "Bus times").putExtra("reurl", "http://m.news.example/m/detail.aspx?id=112");
		FuwuWebviewActivity activity = Robolectric.buildActivity(FuwuWebviewActivity.class, intent).setup().get();
		assertEquals("Bus times", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
		WebView web = (WebView) activity.findViewById(R.id.fuwu_webview);
		// The shadow records the last URL handed to the web view, so the check needs no page
		// fetch.
		assertEquals("http://m.news.example/m/detail.aspx?id=112", shadowOf(web).getLastLoadedUrl());

		activity.findViewById(R.id.left_image).performClick();
		assertTrue(activity.isFinishing());
	}
}

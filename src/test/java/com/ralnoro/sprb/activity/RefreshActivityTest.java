/*
 * Starts RefreshActivity and checks, through Robolectric's WebView shadow, that the embedded web
 * view's first page is loaded again when the home button is pressed.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.x5.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshActivityTest {

	@Test
	public void loadsTheNavigationPageAndGoesBackHomeToIt() throws Exception {
		StubServer.start();
		RefreshActivity a = Robolectric.setupActivity(RefreshActivity.class);
		// getView() unwraps the X5WebView so that the platform WebView's shadow can report the
		// last loaded URL.
		WebView web = (WebView) ((X5WebView) a.findViewById(R.id.web_filechooser)).getView();
		assertEquals("http://app.html5.qq.com/navi/index", shadowOf(web).getLastLoadedUrl());

		// Loading another page first means the next assertion can only pass if the home click
		// reloaded the start page.
		web.loadUrl("http://m.news.example/api/detail.aspx?id=101&db=lq_sp");
		a.findViewById(R.id.bt_filechooser_home).performClick();
		assertEquals("http://app.html5.qq.com/navi/index", shadowOf(web).getLastLoadedUrl());
	}
}

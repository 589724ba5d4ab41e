/*
 * Checks that the article details screen shows the article named in its "subscribe" JSON extra and
 * hands that same JSON on to the source's list screen. A Subscribe bean is serialized with
 * JsonParser and passed in the start intent. The test then checks what the screen shows and the
 * intent it starts when the title bar's right image is tapped. StubServer is started before each
 * test so the screen's page load has something to answer it.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnoro.sprb.Browser;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.model.Subscribe;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page of an article's details. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@Test
	public void showsTheArticlesPage() throws Exception {
		// Only the source id, source name and page url are set; the title bar is expected to show
		// the source name.
		Subscribe s = new Subscribe();
		s.setGzhid("g2");
		s.setSourcename("Harbour Life");
		s.setUrl("http://m.news.example/m/detail.aspx?id=605");
		String json = JsonParser.parseBeanToJson(s);
		SubscribeDetailsActivity activity = Robolectric.buildActivity(SubscribeDetailsActivity.class,
				new Intent().putExtra("subscribe", json)).setup().get();
		// The string Browser.finish returns for the WebView must contain text from the article
		// page, so the page at the bean's url has to have been loaded.
		WebView web = (WebView) activity.findViewById(R.id.activity_subscribe_details_layout_WebView);
		assertTrue(Browser.finish(web).contains("The last ferryman"));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
		assertEquals("Harbour Life", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());

		activity.findViewById(R.id.right_image).performClick();
		// The started intent must carry the exact JSON the screen was opened with, not a rebuilt
		// copy.
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubscribeListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(json, list.getStringExtra("subscribe"));
	}
}

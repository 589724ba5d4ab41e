/*
 * Robolectric tests for the detail screen of a reader's post. The post travels as JSON in the
 * peopleVoice extra, built with JsonParser.parseBeanToJson from a PeopleVoice. Its cart becomes
 * the title, and its url points at a post that the stub server serves. The rendered page is read
 * back with Browser.finish so its text, pictures and reply state can be checked. Without the
 * extra, the screen opens with an empty title and loads nothing.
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
import com.ralnoro.sprb.model.PeopleVoice;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleVoiceDetailsActivityTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	@Test
	public void showsThePostsTextPicturesAndState() throws Exception {
		PeopleVoice v = new PeopleVoice();
		v.setZhibo_id("0");
		v.setCart("News clue");
		v.setUrl("http://m.news.example/m/detail.aspx?id=503");
		PeopleVoiceDetailsActivity a = Robolectric.buildActivity(PeopleVoiceDetailsActivity.class,
				new Intent().putExtra("peopleVoice", JsonParser.parseBeanToJson(v))).setup().get();
		assertEquals("News clue", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		WebView web = (WebView) a.findViewById(R.id.activity_subscribe_details_layout_WebView);
		// The page content is read back from the WebView rather than just its URL.
		String page = Browser.finish(web);
		// Passing the page as the message makes a failure print the whole page.
		assertTrue(page, page.contains("Broken street lights on Elm Road.") && page.contains("/pic/v503a.png")
				&& page.contains("/pic/v503b.png") && page.contains("Replied"));
		assertEquals(View.VISIBLE, web.getVisibility());
		// A visible WebView with a hidden progress bar means loading has completed.
		assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void withoutAPostItOpensEmpty() {
		PeopleVoiceDetailsActivity a = Robolectric.buildActivity(PeopleVoiceDetailsActivity.class).setup().get();
		assertEquals("", ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString());
		// No extra means no URL was ever loaded.
		assertEquals("", shadowOf((WebView) a.findViewById(R.id.activity_subscribe_details_layout_WebView)).getLastLoadedUrl());
	}
}

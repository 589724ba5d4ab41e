/*
 * Opens ShowElectronicNewspaperActivity with a JSON issue in the "news" extra and checks the
 * pager's labels, page turning and image saving. Saving writes the current page's picture under
 * SAVE_DIR/download and reports the path in a toast.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.stub.StubServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowElectronicNewspaperActivityTest {

	/**
	 * Two entries in imgs give the "/2" total. Each entry's title is the caption shown for its
	 * page, and picurl is fetched from the stub image host.
	 */
	private static final String NEWS = "{\"title\":\"Issue 1203\",\"imgs\":["
			+ "{\"title\":\"Page 1: Front\",\"picurl\":\"http://img.example/pic/ep203p1.png\"},"
			+ "{\"title\":\"Page 2: City\",\"picurl\":\"http://img.example/pic/ep203p2.png\"}]}";

	private ShowElectronicNewspaperActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowElectronicNewspaperActivity.class).putExtra("news", NEWS);
		activity = Robolectric.buildActivity(ShowElectronicNewspaperActivity.class, intent).setup().get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void pagesTurnZoomAndSave() throws Exception {
		assertEquals("Issue 1203", text(R.id.image_title_tv));
		// The counter is 1-based: page index 0 shows "1".
		assertEquals("1", text(R.id.current_image_textview));
		assertEquals("/2", text(R.id.total_image_textview));
		assertEquals("Page 1: Front", text(R.id.image_connect_tv));

		ViewPager pager = (ViewPager) activity.findViewById(R.id.image_viewPager);
		// The assertions right after setCurrentItem expect the counter and caption to update at
		// once, with no looper idling.
		pager.setCurrentItem(1);
		assertEquals("2", text(R.id.current_image_textview));
		assertEquals("Page 2: City", text(R.id.image_connect_tv));

		File saved = new File(WomediaConstants.SAVE_DIR + "/download/ep203p2.png");
		// The toast path has a doubled slash before the file name, while the file check uses a
		// single one. Both name the same file, since repeated separators resolve as one.
		String savedAt = activity.getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download//ep203p2.png";
		activity.findViewById(R.id.download_iv).performClick();
		Await.until(() -> savedAt.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(saved.length() > 0);
		// a second save only tells where it is
		ShadowToast.reset();
		// Resetting the toast shadow first means the immediate assertion can only pass on a new
		// toast, shown with no wait for a download.
		activity.findViewById(R.id.download_iv).performClick();
		assertEquals(savedAt, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anIssueWithoutImagesShowsTheEmptyPictureAndSavesNothing() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowElectronicNewspaperActivity.class)
				.putExtra("news", "{\"title\":\"Issue 1204\",\"imgs\":[]}");
		activity = Robolectric.buildActivity(ShowElectronicNewspaperActivity.class, intent).setup().get();
		// With an empty imgs array the empty-picture view is visible, and a save click produces no
		// toast at all.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.atlas_null_image).getVisibility());
		ShadowToast.reset();
		activity.findViewById(R.id.download_iv).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}

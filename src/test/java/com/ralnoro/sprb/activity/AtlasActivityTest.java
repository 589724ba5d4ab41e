/*
 * Tests the picture gallery screen against the stub server, with a temporary folder for saved
 * files. open builds the same intent the news list sends (id, title, detail link and share link)
 * and waits until the gallery frame turns visible. The tests page through captions and a counter,
 * save a picture twice, comment on and collect the gallery as a logged-in user, then toggle the
 * collection off, and share through a picked platform. Results are read from toast text, view text
 * and the resource ids that drawables were created from.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.WomediaApplication;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.stub.StubServer;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AtlasActivityTest {

	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so saved
	 * pictures do not carry over between runs.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private WomediaApplication app;
	private AtlasActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = (WomediaApplication) RuntimeEnvironment.getApplication();
	}

	/** The atlas as the news list opens it, once its pictures are in. */
	private void open(String id) throws Exception {
		Intent intent = new Intent(app, AtlasActivity.class).putExtra("id", id).putExtra("title", "Harbour morning")
				.putExtra("link", "http://m.news.example/api/detail.aspx?id=" + id + "&db=lq_sp")
				.putExtra("sharelink", "http://m.news.example/m/detail.aspx?id=" + id);
		activity = Robolectric.buildActivity(AtlasActivity.class, intent).setup().get();
		Await.until(() -> activity.findViewById(R.id.atlas_framelayout).getVisibility() == View.VISIBLE);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void picturesPageThroughWithCaptionsAndCounter() throws Exception {
		open("107");
		assertEquals(View.GONE, activity.findViewById(R.id.atlas_null_image).getVisibility());
		assertEquals("Harbour morning", text(R.id.image_title_tv));
		assertEquals("1", text(R.id.current_image_textview));
		assertEquals("/3", text(R.id.total_image_textview));
		assertEquals("First light", text(R.id.image_connect_tv));

		((ViewPager) activity.findViewById(R.id.image_viewPager)).setCurrentItem(2);
		assertEquals("3", text(R.id.current_image_textview));
		assertEquals("The old pier", text(R.id.image_connect_tv));
	}

	@Test
	public void savingThePictureWritesItOnceAndThenSaysWhereItIs() throws Exception {
		// SAVE_DIR is a static field, so the new location holds for anything that runs later in
		// the same process.
		WomediaConstants.SAVE_DIR = dir.getRoot().getAbsolutePath();
		open("108");
		// The expected toast has "download//" with two slashes and must match character for
		// character; File below resolves the same file with one slash.
		String saved = app.getString(R.string.image_save_at) + WomediaConstants.SAVE_DIR + "/download//a108a.png";
		activity.findViewById(R.id.download_iv).performClick();
		Await.until(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		File file = new File(dir.getRoot(), "download/a108a.png");
		assertTrue(file.length() > 0);

		// After the reset, the toast must be there right after the second click with no wait,
		// showing that an existing file is reported without another download.
		ShadowToast.reset();
		activity.findViewById(R.id.download_iv).performClick();
		assertEquals(saved, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentingAndCollectingTheAtlas() throws Exception {
		User user = new User();
		user.setUser_id("2");
		// Storing a user before the screen opens lets commenting and collecting go ahead without a
		// login step.
		app.setObject(user);
		open("124");
		((EditText) activity.findViewById(R.id.comment_content_et)).setText("Great shots");
		activity.findViewById(R.id.atlas_send_comment_tv).performClick();
		Await.until(() -> app.getString(R.string.comment_suc).equals(ShadowToast.getTextOfLatestToast()));

		ImageView collect = activity.findViewById(R.id.collection_iv);
		collect.performClick();
		Await.until(() -> app.getString(R.string.collection_suc).equals(ShadowToast.getTextOfLatestToast()));
		// getCreatedFromResId tells which drawable resource the image was set from, which marks
		// the selected state.
		assertEquals(R.drawable.news_collection_select_icon, shadowOf(collect.getDrawable()).getCreatedFromResId());
		Thread.sleep(150); // past the 100 ms the toggle's answer is cached
		collect.performClick();
		Await.until(() -> app.getString(R.string.cancel_collection_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.news_collection_icon_white, shadowOf(collect.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sharingTheAtlasGoesOutOnThePickedPlatform() throws Exception {
		open("153");
		activity.findViewById(R.id.share_iv).performClick();
		// Item 1 of the share dialog is picked; the started activity is a chooser, and its
		// EXTRA_INTENT carries the text being sent.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://m.news.example/m/detail.aspx?id=153"));
		assertEquals(app.getString(R.string.share_suc_str), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Tests the tip-off form of ReleasePeopleVoiceActivity end to end. The test fills the fields,
 * picks a category from a popup, attaches photos through PhotoSelectorActivity and submits. It
 * then reads the stub backend's list endpoint to see what was stored. Pictures is registered under
 * the MediaStore authority so that the picker lists temp files. Each description ends in
 * System.nanoTime(), so find matches only the record made by this run.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.photoselector.ui.PhotoSelectorActivity;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnoro.sprb.model.User;
import com.ralnoro.sprb.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleasePeopleVoiceActivityTest {

	/** The device's pictures, as MediaStore lists them to the photo picker. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider. query reads its
		 * length, so it must be set before any picker query.
		 */
		static File[] files;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row is a 1-based id, a path and a name, placed by position into the requested
			// projection. A projection of another length makes addRow throw. Selection, arguments
			// and sort order are ignored.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < files.length; i++) {
				c.addRow(new Object[] {i + 1, files[i].getPath(), files[i].getName()});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start();
	}

	/**
	 * Reads the whole response body into memory in 4096-byte chunks until read reports the end of
	 * the stream.
	 */
	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** The tip-off with this text among those the backend lists for a query, e.g. "user_id=2". */
	static JsonObject find(String query, String des) throws Exception {
		// Only the first page of 20 entries is searched, so a matching record beyond those gives
		// null. The caller's query string is appended as extra filters.
		String json = new String(get("http://m.newsapp.example/api/a/baoliao.ashx?action=list&per=20&page=1&db=lq_sp&" + query), "UTF-8");
		for (JsonElement v : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data")) {
			if (des.equals(v.getAsJsonObject().get("des").getAsString())) return v.getAsJsonObject();
		}
		return null;
	}

	/**
	 * Builds a fresh, fully set-up activity on each call and types into the phone, contact and
	 * content fields. Submitting is left to the caller.
	 */
	static ReleasePeopleVoiceActivity fill(String tel, String name, String des) {
		ReleasePeopleVoiceActivity a = Robolectric.buildActivity(ReleasePeopleVoiceActivity.class).setup().get();
		LoginActivityTest.type(a, R.id.telephon_et, tel);
		LoginActivityTest.type(a, R.id.contact_person_et, name);
		LoginActivityTest.type(a, R.id.content_et, des);
		return a;
	}

	/** Ticks the picker's row and hands the picker's answer back to the form. */
	private static void pick(ReleasePeopleVoiceActivity a, int row) {
		a.findViewById(R.id.add_image).performClick();
		// getNextStartedActivity consumes the recorded intent, so each pick sees only the intent
		// from its own add_image click.
		Intent start = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), start.getComponent().getClassName());
		// The picker is built from the very intent the form started. After the row click, the
		// root's second child is clicked, and the picker's result intent is handed back to the
		// form with RESULT_OK.
		PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, start).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) root.getChildAt(0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		root.getChildAt(1).performClick();
		shadowOf(a).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	@Test
	public void aTipOffWithItsCategoryAndPhotosIsKeptForItsUser() throws Exception {
		// Both PNGs are downloaded from the stub image host into a new temp directory before the
		// provider is registered, so the picker finds real files.
		File dir = Files.createTempDirectory("pictures").toFile();
		Pictures.files = new File[] {new File(dir, "street.png"), new File(dir, "lamp.png")};
		Files.write(Pictures.files[0].toPath(), get("http://img.example/pic/v503a.png"));
		Files.write(Pictures.files[1].toPath(), get("http://img.example/pic/v503b.png"));
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		// Setting a User with id "2" as the app's current object ties the submission to that user.
		// find("user_id=2", ...) relies on this.
		User u = new User();
		u.setUser_id("2");
		Womedia.getInstance(RuntimeEnvironment.getApplication()).getApp().setObject(u);

		String des = "A fallen tree blocks the cycle path " + System.nanoTime();
		ReleasePeopleVoiceActivity a = fill("555-0101", "Reader", des);
		// Tapping help_tv in the category popup must close it. The stored "cart" later equals
		// R.string.help, which shows the choice was kept.
		a.findViewById(R.id.states_rly).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.help_tv).performClick();
		assertFalse(pop.isShowing());

		// two picks; the first photo is then deleted from its thumbnail
		pick(a, 0);
		pick(a, 1);
		LinearLayout images = (LinearLayout) a.findViewById(R.id.image_ly);
		// After two picks image_ly holds 3 children. The one at index 2 belongs to the first pick,
		// since deleting it leaves only the second file's bytes on the server.
		assertEquals(3, images.getChildCount());
		ViewGroup first = (ViewGroup) images.getChildAt(2);
		first.getChildAt(0).performClick();
		first.findViewById(R.id.del_iamge).performClick();
		assertEquals(2, images.getChildCount());

		a.findViewById(R.id.right_image).performClick();
		// Submission completes asynchronously. Once the activity is finishing, the success toast
		// and RESULT_OK are expected.
		Await.until(a::isFinishing);
		assertEquals(a.getString(R.string.baoliao_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JsonObject v = find("user_id=2", des);
		assertEquals(a.getString(R.string.help), v.get("cart").getAsString());
		assertEquals("Reader", v.get("name").getAsString());
		String pics = v.get("filename").getAsString();
		// With one photo left, filename holds a single URL with no '|' separator, and its bytes
		// must equal the second picked file.
		assertFalse(pics.contains("|"));
		assertArrayEquals(Files.readAllBytes(Pictures.files[1].toPath()), get(pics));
	}

	@Test
	public void theFormIsCheckedBeforeAnythingIsSent() throws Exception {
		// All fields start blank and one is filled per round, giving four rejections: empty phone,
		// empty contact, empty content, then content too short even with its padding. isFinishing
		// stays false, so nothing was sent.
		ReleasePeopleVoiceActivity a = fill("", "", "");
		String[] toasts = new String[4];
		a.findViewById(R.id.right_image).performClick();
		toasts[0] = ShadowToast.getTextOfLatestToast();
		LoginActivityTest.type(a, R.id.telephon_et, "555-0102");
		a.findViewById(R.id.right_image).performClick();
		toasts[1] = ShadowToast.getTextOfLatestToast();
		LoginActivityTest.type(a, R.id.contact_person_et, "Passer-by");
		a.findViewById(R.id.right_image).performClick();
		toasts[2] = ShadowToast.getTextOfLatestToast();
		LoginActivityTest.type(a, R.id.content_et, "  Too short  ");
		a.findViewById(R.id.right_image).performClick();
		toasts[3] = ShadowToast.getTextOfLatestToast();
		assertArrayEquals(new String[] {a.getString(R.string.contact_phone_null_alert), a.getString(R.string.contact_null_alert),
				a.getString(R.string.content_people_voice_null_alert), a.getString(R.string.content_people_voice_less_alert)}, toasts);
		assertFalse(a.isFinishing());
	}

	@Test
	public void withoutLoginTheTipOffGoesOutUnderNoUser() throws Exception {
		// No User is set here, so the record's user_id is expected to be empty. The untouched
		// category defaults to tip_off. The listing is filtered with check=1 instead of a user id.
		String des = "Someone left a lost dog at the station " + System.nanoTime();
		ReleasePeopleVoiceActivity a = fill("555-0103", "Passer-by", des);
		a.findViewById(R.id.right_image).performClick();
		Await.until(a::isFinishing);
		JsonObject v = find("check=1", des);
		assertEquals(a.getString(R.string.tip_off), v.get("cart").getAsString());
		assertEquals("", v.get("user_id").getAsString());
	}
}

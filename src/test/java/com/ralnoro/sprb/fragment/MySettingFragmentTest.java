/*
 * Logs user 1 in through PersionNewActivityTest's helper, builds PersionActivity and clicks its
 * settings entry, so the settings views are in place before each test. The tests confirm the
 * clear-cache dialog and check that the save directory is gone. They check that the about and
 * feedback entries open their screens. They also check that logout clears the app's user, finishes
 * the activity, and leaves a freshly built personal centre showing the not-logged-in name.
 */
package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.activity.AboutMeActivity;
import com.ralnoro.sprb.activity.FeedbackActivity;
import com.ralnoro.sprb.activity.PersionActivity;
import com.ralnoro.sprb.activity.PersionNewActivity;
import com.ralnoro.sprb.activity.PersionNewActivityTest;
import com.ralnoro.sprb.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MySettingFragmentTest {

	private PersionActivity a;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		PersionNewActivityTest.logIn("1");
		a = Robolectric.buildActivity(PersionActivity.class).setup().get();
		a.findViewById(R.id.my_setting_tv).performClick();
		// Runs the work posted by the settings click, so its entries can be found before any test
		// looks them up.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void clearCacheEmptiesTheCacheDirectoryAfterConfirming() throws Exception {
		File dir = new File(WomediaConstants.SAVE_DIR, "images");
		// mkdirs returns false when the folder already exists, so isDirectory accepts a folder
		// left behind by an earlier test.
		assertTrue(dir.mkdirs() || dir.isDirectory());
		new FileOutputStream(new File(dir, "1.jpg")).close();
		a.findViewById(R.id.clear_cache_tv).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否清空缓存", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming deletes SAVE_DIR itself, not just the images folder inside it.
		assertFalse(new File(WomediaConstants.SAVE_DIR).exists());
	}

	@Test
	public void aboutAndFeedbackOpenTheirScreens() {
		a.findViewById(R.id.about_we_tv).performClick();
		assertEquals(AboutMeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.feedback_tv).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutForgetsTheUser() {
		a.findViewById(R.id.logout_tv).performClick();
		assertNull(Womedia.getInstance(a).getApp().getLoggedInUser());
		assertTrue(a.isFinishing());
		// A new PersionNewActivity is built to show that the logged-out state carries past the
		// finished activity.
		PersionNewActivity centre = Robolectric.buildActivity(PersionNewActivity.class).setup().get();
		assertEquals(a.getString(R.string.not_logged_in), ((TextView) centre.findViewById(R.id.user_name)).getText().toString());
	}
}

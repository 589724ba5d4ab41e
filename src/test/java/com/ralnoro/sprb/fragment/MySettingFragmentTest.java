package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.Womedia;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.activity.AboutMeActivity;
import com.ralnoro.sprb.activity.FeedbackActivity;
import com.ralnoro.sprb.model.User;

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

	private FragmentActivity a;

	@Before
	public void setUp() {
		a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MySettingFragment()).commitNow();
	}

	@Test
	public void clearCacheEmptiesTheCacheDirectoryAfterConfirming() throws Exception {
		File dir = new File(WomediaConstants.SAVE_DIR, "images");
		assertTrue(dir.mkdirs() || dir.isDirectory());
		new FileOutputStream(new File(dir, "1.jpg")).close();
		a.findViewById(R.id.clear_cache_tv).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否清空缓存", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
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
		User user = new User();
		user.setUser_id("1");
		Womedia.getInstance(a).getApp().setObject(user);
		a.findViewById(R.id.logout_tv).performClick();
		assertNull(Womedia.getInstance(a).getApp().getUser_2());
		assertTrue(a.isFinishing());
	}
}

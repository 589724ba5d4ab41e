/*
 * Checks the launch screen from the first start through the splash to the home screen. The
 * agreement dialog, the storage and phone-state permission requests, the splash answer from the
 * stub NewsBackend (picture, video, gif, grey mode or failure), the skip countdown and the
 * double-back exit are each driven in turn. Agreement and grey mode are stored in shared
 * preferences between starts. The setUp clears two static singletons by reflection, and tearDown
 * resets the stub's splash settings so no test sees another's state.
 */
package com.ralnoro.sprb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.WomediaConstants;
import com.ralnoro.sprb.stub.NewsBackend;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.utils.HttpUtilsClient;
import com.ralnoro.sprb.utils.SPCommonUtil;
import com.ralnoro.sprb.utils.SharedPreferenceUtil;
import com.ralnoro.sprb.view.CommonDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * Both storage permissions are asked for together; their request uses code 1, while the
	 * phone-state request uses code 2.
	 */
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final String PIC = "http://img.example/pic/splash.png";
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// each test is a new process: no settings object kept from an earlier test's application
		Field f = SharedPreferenceUtil.class.getDeclaredField("instance");
		f.setAccessible(true);
		// Setting the static field to null makes the next call build the settings object again
		// against this test's application.
		f.set(null, null);
		// nor the shared HTTP client, which another screen may have set to keep its answers
		f = HttpUtilsClient.class.getDeclaredField("httpUtils");
		f.setAccessible(true);
		f.set(null, null);
	}

	@After
	public void tearDown() {
		// The stub's splash answer is static and outlives the test, so it is put back to its
		// default here.
		NewsBackend.setSplash(null, null);
		NewsBackend.setSplashDown(false);
	}

	private WelcomeActivity open(Intent intent) {
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	/** A later start: the agreement was given, storage (and phone state) granted. */
	private WelcomeActivity started(Intent intent) {
		// Any non-empty first-boot value counts as the agreement given; a declined dialog leaves
		// it as the empty string.
		SPCommonUtil.saveFirstBoot(app, "\"firstOpen\"");
		shadowOf(app).grantPermissions(STORAGE);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return open(intent);
	}

	private static String skip(WelcomeActivity a) {
		return ((TextView) a.findViewById(R.id.skipBtn)).getText().toString();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The clock runs n seconds, a second at a time (one countdown tick each). */
	private static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	@Test
	public void firstStartDecliningClosesTheAppAndStartsNothing() {
		WelcomeActivity a = open(new Intent());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CommonDialog && d.isShowing());
		d.findViewById(R.id.negtive).performClick();
		assertFalse(d.isShowing());
		assertTrue(a.isFinishing());
		assertNull(next());
		assertNull(shadowOf(a).getLastRequestedPermission());
		// Declining must also leave the first-boot value empty, so the dialog is shown again at
		// the next start.
		assertEquals("", SPCommonUtil.getFirstBoot(app));
	}

	@Test
	public void firstStartLinksOpenThePrivacyPolicyAndTheUserAgreement() {
		open(new Intent());
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.secret_tv).performClick();
		assertEquals(SecretActivity.class.getName(), next().getComponent().getClassName());
		d.findViewById(R.id.user_agreement_tv).performClick();
		assertEquals(UserAgreementActivity.class.getName(), next().getComponent().getClassName());
		// Opening either link must leave the agreement dialog up so the user can still answer it.
		assertTrue(d.isShowing());
	}

	@Test
	public void agreeingIsKeptSoTheNextStartAsksForStorageWithoutTheDialog() {
		WelcomeActivity a = open(new Intent());
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.positive).performClick();
		assertFalse(d.isShowing());
		assertFalse(SPCommonUtil.getFirstBoot(app).isEmpty());
		// Agreeing goes straight on to the storage request with code 1.
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);

		// Reset so that a null latest dialog proves the second start did not show the agreement
		// again.
		ShadowDialog.reset();
		WelcomeActivity again = open(new Intent());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, shadowOf(again).getLastRequestedPermission().requestCode);
	}

	@Test
	public void pictureSplashCountsDownFromTheServersTimeAndOpensHomeOnceWithTheBundle() throws Exception {
		Bundle push = new Bundle();
		push.putString("id", "106");
		WelcomeActivity a = started(new Intent().putExtra("extra_bundle", push));
		// The countdown's starting value comes from the server's answer, and the picture must have
		// been drawn before counting is checked.
		Await.until(() -> "跳过(3s)".equals(skip(a)) && ((ImageView) a.findViewById(R.id.activity_welcome_layout_welcome_ImageView)).getDrawable() != null);
		assertEquals(PIC, SPCommonUtil.getWelcomeUrl(app));
		// Only checks that the save directory exists after the picture is fetched.
		assertNotNull(new File(WomediaConstants.SAVE_DIR).listFiles());
		seconds(1);
		assertEquals("跳过(2s)", skip(a));
		// After one tick the label shows 2 seconds left and home must not have opened yet.
		assertNull(next());
		// Two more ticks reach zero: home opens carrying the push bundle unchanged, and the
		// welcome screen finishes.
		seconds(2);
		Intent home = next();
		assertEquals(SlidingActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("106", home.getBundleExtra("extra_bundle").getString("id"));
		assertTrue(a.isFinishing());
		// Five further seconds must start nothing more, so the countdown does not open home a
		// second time.
		seconds(5);
		assertNull(next());
	}

	@Test
	public void skipOpensHomeOnce() throws Exception {
		WelcomeActivity a = started(new Intent());
		Await.until(() -> a.findViewById(R.id.skipBtn).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.skipBtn).performClick();
		assertEquals(SlidingActivity.class.getName(), next().getComponent().getClassName());
		// After the skip tap, the countdown that is still running must not open home again.
		seconds(5);
		assertNull(next());
	}

	@Test
	public void videoSplashPlaysItsUrlOnTheSurfaceAndPassesItOn() throws Exception {
		String url = "http://video.example/video/splash.mp4";
		NewsBackend.setSplash("video", "1");
		// the stream takes a second to buffer
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 1000));
		WelcomeActivity a = started(new Intent());
		ImageView picture = a.findViewById(R.id.activity_welcome_layout_welcome_ImageView);
		// For a video answer the picture view is hidden and the countdown starts at the clip's
		// length.
		Await.until(() -> picture.getVisibility() == View.GONE && "跳过(5s)".equals(skip(a)));
		SurfaceView surface = a.findViewById(R.id.surfaceView);
		long before = android.os.SystemClock.uptimeMillis();
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		// the screen's thread does not wait for it
		assertEquals(before, android.os.SystemClock.uptimeMillis());
		// One second covers the preparation delay, after which the player has started.
		shadowOf(a.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(a)).getState());
		assertEquals(DataSource.toDataSource(url), shadowOf(player(a)).getDataSource());
		seconds(5);
		// When the countdown ends, the home intent carries the splash video's url as "videourl".
		assertEquals(url, next().getStringExtra("videourl"));
	}

	private static android.media.MediaPlayer player(WelcomeActivity a) throws Exception {
		// The player is a private field of the screen, so it is read by reflection.
		Field f = WelcomeActivity.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (android.media.MediaPlayer) f.get(a);
	}

	@Test
	public void gifSplashDownloadsWithProgress() throws Exception {
		NewsBackend.setSplash("gif", "1");
		SPCommonUtil.saveFirstBoot(app, "\"firstOpen\"");
		shadowOf(app).grantPermissions(STORAGE);
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, new Intent());
		try {
			c.setup();
			// On the JVM, setup or the wait may throw LinkageError when the gif is decoded; the
			// file checks below still run after the catch.
			Await.until(() -> c.get().findViewById(R.id.tv_progress).getVisibility() == View.GONE);
		} catch (LinkageError e) {
			// the downloaded gif is decoded by an Android-native library: on a device only
		}
		assertEquals("100%", ((TextView) c.get().findViewById(R.id.tv_progress)).getText().toString());
		File[] gifs = new File(WomediaConstants.SAVE_DIR, "gif").listFiles();
		// The first six bytes must be the GIF89a header, which shows a whole gif file was saved;
		// gifs[0] needs at least one file in the folder.
		assertEquals("GIF89a", new String(Files.readAllBytes(gifs[0].toPath()), 0, 6, StandardCharsets.US_ASCII));
	}

	@Test
	public void bgFourTurnsGreyModeOnForTheNextStartAndAnyOtherValueOff() throws Exception {
		NewsBackend.setSplash("picture", "4");
		WelcomeActivity a = started(new Intent());
		// The "4" answer only stores the grey flag; the screen already open keeps no layer, and
		// the change shows from the next start.
		Await.until(() -> SPCommonUtil.getDeathGrey(app));
		assertEquals(View.LAYER_TYPE_NONE, a.getWindow().getDecorView().getLayerType());
		NewsBackend.setSplash("picture", "2");
		// This start reads the stored flag and gets a hardware layer, while its own answer of "2"
		// clears the flag for the start after.
		WelcomeActivity grey = open(new Intent());
		assertEquals(View.LAYER_TYPE_HARDWARE, grey.getWindow().getDecorView().getLayerType());
		Await.until(() -> !SPCommonUtil.getDeathGrey(app));
	}

	@Test
	public void failedRequestOrBadAnswerShowsTheSavedPictureAndGoesHome() throws Exception {
		// With the request failing, the screen falls back to the stored welcome url, shows it and
		// counts down from 2 seconds.
		SPCommonUtil.saveWelcomeUrl(app, PIC);
		NewsBackend.setSplashDown(true);
		WelcomeActivity a = started(new Intent());
		ImageView picture = a.findViewById(R.id.activity_welcome_layout_welcome_ImageView);
		Await.until(() -> "跳过(2s)".equals(skip(a)) && picture.getDrawable() != null);
		seconds(2);
		assertEquals(SlidingActivity.class.getName(), next().getComponent().getClassName());

		NewsBackend.setSplashDown(false);
		// An answer with type "none" takes the same path: a 2-second countdown, then home.
		NewsBackend.setSplash("none", "1");
		WelcomeActivity b = open(new Intent());
		Await.until(() -> "跳过(2s)".equals(skip(b)));
		seconds(2);
		assertEquals(SlidingActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void storageRefusedWithRationaleAsksAgainAndForGoodLeadsToTheSettings() {
		SPCommonUtil.saveFirstBoot(app, "\"firstOpen\"");
		WelcomeActivity a = open(new Intent());
		Object first = shadowOf(a).getLastRequestedPermission();
		int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
		for (String p : STORAGE) {
			// With rationale allowed, a refusal must just request again: a new request object and
			// no alert dialog.
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
		}
		a.onRequestPermissionsResult(1, STORAGE, refused);
		assertNotSame(first, shadowOf(a).getLastRequestedPermission());
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

		for (String p : STORAGE) {
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
		}
		// With rationale off, the refusal counts as permanent, so the screen shows an alert whose
		// positive button leads to the app's settings.
		a.onRequestPermissionsResult(1, STORAGE, refused);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button click posted, so the settings intent has been started
		// before it is read.
		shadowOf(a.getMainLooper()).idle();
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings page is opened for this package through a "package:" data URI.
		assertEquals("package:" + a.getPackageName(), settings.getDataString());
	}

	@Test
	public void phoneStateGrantedOrRefusedBothStartAnalytics() throws Exception {
		SPCommonUtil.saveFirstBoot(app, "\"firstOpen\"");
		shadowOf(app).grantPermissions(STORAGE);
		WelcomeActivity a = open(new Intent());
		// Storage is already granted, so the first request is the phone-state one with code 2, and
		// analytics has not started yet.
		assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
		assertNull(uminit());
		// A denial must still start analytics, which shows as "uminit" set to "1".
		a.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("1", uminit());

		// The preferences are cleared so the granted case below has to set the value again on its
		// own.
		app.getSharedPreferences("sprb_settings", Context.MODE_PRIVATE).edit().clear().commit();
		started(new Intent());
		assertEquals("1", uminit());
	}

	private String uminit() {
		return app.getSharedPreferences("sprb_settings", Context.MODE_PRIVATE).getString("uminit", null);
	}

	@Test
	public void backOnceShowsTheExitToastTwiceWithinTwoSecondsCloses() throws Exception {
		SPCommonUtil.saveFirstBoot(app, "\"firstOpen\"");
		WelcomeActivity a = open(new Intent());
		// A first press only shows the exit toast and records when it happened.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(a.getString(R.string.press_an_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Waiting past the two-second window makes the next press count as a first press again.
		Thread.sleep(2100); // the screen reads the wall clock
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		// A press within two seconds of the one before it closes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}

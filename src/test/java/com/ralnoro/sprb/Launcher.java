package com.ralnoro.sprb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.sprb.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: plays the host's part and nothing of the app's. Starts the stub server, lets
 * Robolectric create the Application from the manifest, starts the manifest's launcher activity,
 * lets the clock run and follows each activity the app starts; for each screen it prints the class
 * and the visible texts (its shown dialogs' too) and writes a screenshot to target/screens/. It
 * clicks and types nothing. Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 * (not named *Test, so a plain mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	/** Seconds of the app's clock each screen is given to move on. */
	private static final int SECONDS = Integer.getInteger("launcher.seconds", 15);
	/**
	 * At most 10 screens are followed.
	 */
	private static final int SCREENS = 10;

	@Test
	public void start() throws Exception {
		StubServer.start();
		// Must run before any image loader thread decodes a picture.
		NativeGraphics.warmUp();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// The query is limited to the app's own package.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
		}
		// The first match is taken. NEW_TASK is set because the start comes from outside any
		// activity.
		Intent intent = launch.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		new File("target/screens").mkdirs();
		for (int n = 1; intent != null && n <= SCREENS; n++) {
			// An intent with no component, or one aimed at another package, ends the run.
			if (!app.getPackageName().equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName())) {
				System.out.println("\n[" + n + "] leaves the app: " + intent);
				break;
			}
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// 60 × 50 ms is about 3 s of wall time for answers, with the app's clock held still.
			settle(60);
			show(n, activity);
			// An activity started during setup or settling is followed at once, without moving the
			// clock.
			intent = next(app);
			// Otherwise the clock moves one second at a time, up to SECONDS, stopping at a start
			// or a finish.
			for (int s = 0; intent == null && s < SECONDS && !activity.isFinishing(); s++) {
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				settle(10);
				intent = next(app);
			}
			if (intent == null) {
				System.out.println("\n" + (activity.isFinishing() ? "the app closed" : "the app waits (for the user)"));
			}
		}
	}

	/** Lets answers from background threads (HTTP, pictures) arrive, without moving the clock. */
	private static void settle(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static Intent next(Application app) {
		return shadowOf(app).getNextStartedActivity();
	}

	private static void show(int n, Activity activity) throws Exception {
		System.out.println("\n[" + n + "] " + activity.getClass().getName());
		List<String> texts = new ArrayList<>();
		View decor = activity.getWindow().getDecorView();
		texts(decor, texts);
		List<View> dialogs = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The shown-dialogs list also keeps dismissed ones; only those still showing are
			// printed.
			if (d.isShowing()) {
				View v = d.getWindow().getDecorView();
				dialogs.add(v);
				texts.add("-- dialog --");
				texts(v, texts);
			}
		}
		for (String t : texts) {
			System.out.println("  " + t);
		}
		// Bitmap.createBitmap rejects a zero size, which a decor that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (View v : dialogs) {
			// the window manager dims what is behind a dialog and centres it
			canvas.drawColor(0x99000000);
			canvas.save();
			// Centred: a 720-pixel bitmap and a 600-pixel dialog give a 60-pixel offset.
			canvas.translate((bitmap.getWidth() - v.getWidth()) / 2f, (bitmap.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		// The two-digit number keeps the files in order, from 01 to 10.
		File file = new File("target/screens", String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + file.getPath());
	}

	private static void texts(View v, List<String> out) {
		// Hidden views and their whole subtrees are left out.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}

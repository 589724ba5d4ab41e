package com.ralnoro.sprb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.NativeGraphics;
import com.ralnoro.sprb.R;
import com.ralnoro.sprb.activity.ElectroicActivity;
import com.ralnoro.sprb.activity.FuwuWebviewActivity;
import com.ralnoro.sprb.stub.StubServer;
import com.ralnoro.sprb.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MinshengFragmentTest {

	private FragmentActivity host;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		NativeGraphics.warmUp();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MinshengFragment()).commitNow();
		grid = (GridView) host.findViewById(R.id.gridview);
		// the header starts on the layout's default picture
		Drawable top = host.findViewById(R.id.weather_top_ly).getBackground();
		// The header background must be a different object from the default captured above, and
		// both backgrounds must hold bitmaps. Together these show the downloaded pictures have
		// replaced the layout defaults.
		Await.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4
				&& host.findViewById(R.id.weather_top_ly).getBackground() != top
				&& pictured(host.findViewById(R.id.weather_top_ly).getBackground())
				&& pictured(host.findViewById(R.id.weather_pic).getBackground()));
	}

	/**
	 * Only a BitmapDrawable that holds a bitmap counts as a loaded picture. Colour or other
	 * drawables do not.
	 */
	private static boolean pictured(Drawable d) {
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	private String text(int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	/**
	 * The clicked view is null, so only the position and id reach the grid's listener.
	 */
	private Intent open(int position) {
		grid.performItemClick(null, position, position);
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void theWeatherAndTheServicesShowAndEachServiceOpensItsScreen() {
		assertEquals("Harbour City", text(R.id.weather_city));
		assertEquals("Sunny NE 3", text(R.id.weather_climate));
		assertEquals("14", text(R.id.weather_temperature1));
		// The upper temperature starts with ~, so the two fields read as the range 14~23.
		assertEquals("~23", text(R.id.weather_temperature2));
		assertEquals("PM2.5 35", text(R.id.weather_pm));
		// A positive width means an explicit size was set, since the wrap and match layout
		// constants are negative.
		assertTrue(host.findViewById(R.id.weather_pic).getLayoutParams().width > 0);
		assertEquals("Bus times", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.fuwu_name)).getText().toString());

		Intent paper = open(1);
		assertEquals(ElectroicActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals("E-paper", paper.getStringExtra("name"));
		Intent voice = open(2);
		assertEquals(PagePeopleVoiceFragment.class.getName(), voice.getComponent().getClassName());
		Intent web = open(3);
		assertEquals(FuwuWebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("Bus times", web.getStringExtra("name"));
		assertEquals("http://m.news.example/m/detail.aspx?id=112", web.getStringExtra("reurl"));
	}

	@Test
	public void theScanAsksForTheCameraOpensTheScannerAndOpensTheScannedUrl() {
		open(0);
		ShadowActivity.PermissionsRequest ask = shadowOf(host).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
		// Denial is simulated by calling the host's permission callback with PERMISSION_DENIED for
		// the request the tap made.
		host.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(host.getString(R.string.need_camera_permission), ShadowToast.getTextOfLatestToast());

		// Once the permission is granted, the next tap starts the scanner for a result.
		shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		open(0);
		Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "www.news.example/m/detail.aspx?id=112"));
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.news.example/m/detail.aspx?id=112", view.getDataString());

		// text that is no address is shown
		open(0);
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("result", "TICKET-42"));
		ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(host.getString(R.string.scan_result), shown.getTitle().toString());
		assertEquals("TICKET-42", shown.getMessage().toString());
	}
}

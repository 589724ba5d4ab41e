/*
 * Checks that CaptureActivity under Robolectric starts its camera preview once the preview surface
 * is reported created, keeps scanning on a blank frame, and finishes with RESULT_OK and the
 * decoded text in the "result" extra on a frame holding a QR code, each fed as a synthetic NV21
 * buffer through the shadow camera's preview callback.
 */
package com.ralnoro.sprb.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralnoro.sprb.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CaptureActivityTest {

	@Test
	public void scansUntilAFrameHoldsACodeThenReturnsItsText() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// the device makes the preview surface
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// Iterates a copy of the callback list, so a callback that adds or removes callbacks while
		// handling surfaceCreated cannot disturb the loop.
		for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			c.surfaceCreated(holder);
		}
		// Reads the activity's private field by its name, so renaming that field breaks the test.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();

		shadowOf(camera).invokePreviewCallback(frame(size, null));
		assertFalse(activity.isFinishing());

		String url = "http://m.news.example/m/detail.aspx?id=112";
		shadowOf(camera).invokePreviewCallback(frame(size, url));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(url, shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	/** An NV21 preview frame: white, with the text's QR code in the middle when there is one. */
	private static byte[] frame(Camera.Size size, String text) throws Exception {
		// NV21 holds a full-size luma plane followed by interleaved chroma at two bytes per 2x2
		// block: 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, (byte) 0xff);
		// 0x80 is neutral chroma, so the image stays colourless and only the luma plane carries
		// the code.
		Arrays.fill(data, size.width * size.height, data.length, (byte) 0x80);
		if (text != null) {
			// For 640x480 the code is 360 pixels square, placed at left 140 and top 60.
			int side = Math.min(size.width, size.height) * 3 / 4;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (size.width - side) / 2, top = (size.height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (m.get(x, y)) {
						// Dark modules become black luma; light ones keep the white fill.
						data[(top + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		return data;
	}
}

/*
 * Scans for a QR code and hands back its text to the caller. The camera is opened only once the
 * preview surface exists, either right away in onResume or later in surfaceCreated, and hasSurface
 * records which of the two applies. Each preview frame is decoded. The first frame that decodes
 * stops any more frames, sets RESULT_OK with the text under "result" and closes the activity.
 * onPause releases the camera.
 */
package com.ralnoro.sprb.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralnoro.sprb.R;

import java.io.IOException;

/**
 * 二维码扫描: decodes the camera preview frames until one holds a QR code, then returns its text
 * as the "result" extra.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView preview_view;
	private Camera camera;
	/**
	 * True from surfaceCreated until surfaceDestroyed; if it is still true after a pause, onResume
	 * opens the camera at once.
	 */
	private boolean hasSurface;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The preview callback is cleared before release so no frame arrives for a camera that has
		// been let go.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// The callback added in onResume is dropped while no surface exists yet, so a surface that
		// shows up while paused opens no camera.
		if (!hasSurface) {
			preview_view.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch (IOException | RuntimeException e) {
			// no camera, or another app holds it
			if (camera != null) {
				camera.release();
				camera = null;
			}
			finish();
			return;
		}
		// Rotates only the shown preview; the bytes passed to onPreviewFrame keep the sensor's
		// orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening a second camera if the surface is reported as created again.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** Each preview frame (NV21: its first width*height bytes are the luminance) is searched for a code. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is used, with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return; // no code in this frame: keep scanning
		} finally {
			// Runs whether or not a code was found, so the reader starts fresh on the next frame.
			reader.reset();
		}
		// Stops more frames from arriving and decoding again while the activity finishes.
		camera.setPreviewCallback(null);
		setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
		finish();
	}
}

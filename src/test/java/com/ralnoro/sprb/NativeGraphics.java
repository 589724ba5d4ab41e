package com.ralnoro.sprb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Robolectric's native graphics runtime looks up its JNI classes on the thread that first decodes
 * a file. On one of the image loader's threads that lookup now and then fails, and the JVM hangs or
 * aborts ("Class not found: java/nio/..."); one decode on the main thread first avoids it.
 */
public class NativeGraphics {

	/**
	 * Must be called on the main thread before any image loader starts, so the first decode
	 * happens there.
	 */
	public static void warmUp() throws IOException {
		File file = File.createTempFile("warm-up", ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// A 1×1 PNG is enough to make the decode go through the native runtime.
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(file.getPath());
		file.delete();
	}
}

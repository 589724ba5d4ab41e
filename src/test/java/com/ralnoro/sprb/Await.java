package com.ralnoro.sprb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until background work (HTTP answers) has made the condition true.
 */
public class Await {

	public static void until(Callable<Boolean> condition) throws Exception {
		// A 15 s wall-clock limit, then the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Posted callbacks run before each check. The sleep gives background threads time to
			// post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}

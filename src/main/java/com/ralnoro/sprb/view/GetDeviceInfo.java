package com.ralnoro.sprb.view;

import android.content.Context;

/**
 * Sizes of the device's screen.
 */
public class GetDeviceInfo {

	/** The screen width in pixels. */
	public static int getScreenWidth(Context context) {
		// Read on each call, so the value follows a change of orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

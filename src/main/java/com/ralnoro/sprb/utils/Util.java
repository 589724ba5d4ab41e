package com.ralnoro.sprb.utils;

import android.app.Activity;

/**
 * Small helpers for screens.
 */
public class Util {

	private Util() {
	}

	/**
	 * Colours the status bar.
	 */
	public static void setStatusBar(Activity activity, int colorRes) {
		// setStatusBarColor takes a colour value, not a resource id, so the resource is resolved
		// first.
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
	}
}

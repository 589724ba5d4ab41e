// Stands in for the native player's logger: writes to the Android log.
package com.eldanex.player;

import android.util.Log;

public class PlayerLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}

/*
 * Keeps one SharedPreferences for the file "sprb_settings", separate from SPCommonUtil's
 * "sprb_common", behind a lazily made singleton that so far only writes strings.
 */
package com.ralnoro.sprb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain key-value settings of the app.
 */
public class SharedPreferenceUtil {

	private static SharedPreferenceUtil instance;
	private final SharedPreferences sp;

	private SharedPreferenceUtil(Context context) {
		// MODE_PRIVATE: only this app can read the file.
		sp = context.getSharedPreferences("sprb_settings", Context.MODE_PRIVATE);
	}

	public synchronized static SharedPreferenceUtil getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's, so the singleton holds no
			// activity.
			instance = new SharedPreferenceUtil(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * apply() returns at once and writes in the background.
	 */
	public void put(String key, String value) {
		sp.edit().putString(key, value).apply();
	}
}

/*
 * Reads and writes a few fixed keys in the private preferences file "sprb_common". Every accessor
 * opens the file through sp(); strings go through get and save, and the grey flag is read and
 * written as a boolean. The welcome video URL and local path can only be read here.
 */
package com.ralnoro.sprb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's small settings: grey mode, first boot, the splash picture and video, the device id.
 */
public class SPCommonUtil {

	private static final String NAME = "sprb_common";

	private SPCommonUtil() {
	}

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as "", never null, so callers test isEmpty() rather than null.
	 */
	private static String get(Context context, String key) {
		return sp(context).getString(key, "");
	}

	private static void save(Context context, String key, String value) {
		// apply() writes to disk in the background; a read right after already sees the new value.
		sp(context).edit().putString(key, value).apply();
	}

	public static boolean getDeathGrey(Context context) {
		// False until saveDeathGrey has stored a value.
		return sp(context).getBoolean("deathGrey", false);
	}

	public static void saveDeathGrey(Context context, boolean grey) {
		sp(context).edit().putBoolean("deathGrey", grey).apply();
	}

	public static String getFirstBoot(Context context) {
		return get(context, "firstBoot");
	}

	public static void saveFirstBoot(Context context, String value) {
		save(context, "firstBoot", value);
	}

	public static String getWelcomeUrl(Context context) {
		return get(context, "welcomeUrl");
	}

	public static void saveWelcomeUrl(Context context, String url) {
		save(context, "welcomeUrl", url);
	}

	/**
	 * Has no saver in this class; it reads "" until something else writes the key.
	 */
	public static String getWelcomeVideoUrl(Context context) {
		return get(context, "welcomeVideoUrl");
	}

	public static String getWelcomeVideoLocal(Context context) {
		return get(context, "welcomeVideoLocal");
	}

	public static String getDeviceId(Context context) {
		return get(context, "deviceId");
	}

	public static void saveDeviceId(Context context, String deviceId) {
		save(context, "deviceId", deviceId);
	}
}

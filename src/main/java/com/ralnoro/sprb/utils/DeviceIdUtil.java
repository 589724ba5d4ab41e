package com.ralnoro.sprb.utils;

import android.content.Context;
import android.provider.Settings;

import com.ralnoro.sprb.WomediaConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The id the push platform knows this device by. It is kept in a file under SAVE_DIR as well as in
 * the settings, so that it survives a reinstall that clears the settings.
 */
public class DeviceIdUtil {

	private DeviceIdUtil() {
	}

	private static File file() {
		return new File(WomediaConstants.SAVE_DIR, ".deviceid");
	}

	/**
	 * The stored id, or "" when none was stored.
	 */
	public static String readDeviceId(Context context) {
		File f = file();
		// A missing file answers "", the same as an unreadable one.
		if (!f.isFile()) {
			return "";
		}
		byte[] data = new byte[(int) f.length()];
		try (FileInputStream in = new FileInputStream(f)) {
			// One read of the whole file. trim drops any surrounding whitespace or newline.
			int n = in.read(data);
			return n > 0 ? new String(data, 0, n, "UTF-8").trim() : "";
		} catch (IOException e) {
			return "";
		}
	}

	public static void saveDeviceId(Context context, String deviceId) {
		File f = file();
		// Write failures are only logged; the caller isn't told the id wasn't stored.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(deviceId.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new id: the Android id when there is one, else a random one.
	 */
	public static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Without an Android id the seed is random, so each call gives a different id; keep the
		// first one saved.
		String seed = androidId != null ? androidId : UUID.randomUUID().toString();
		// The same seed always gives the same name-based UUID, here 32 hex characters once the
		// dashes are removed.
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}
}

package com.ralnoro.sprb;

import android.os.Environment;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * Values the screens share.
 */
public class WomediaConstants {

	/**
	 * Where pictures, downloads and caches go; the splash points it at internal storage when no
	 * external storage is mounted.
	 */
	public static String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "sprb";

	/**
	 * The list row last opened, so that the list can mark it as read; -1 for none.
	 */
	public static int readNewsItem = -1;

	/**
	 * The platform of the third-party login under way.
	 */
	public static SHARE_MEDIA THIRD_LOGIN_TYPE;
}

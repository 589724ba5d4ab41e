package com.letv.util;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so the SDK needs no R of its own.
 */
public class ResourceUtils {

	public static int getLayoutId(Context context, String name) {
		// getIdentifier returns 0 for an unknown name; callers must check before inflating.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	/**
	 * Same lookup as getId.
	 */
	public static int getViewId(Context context, String name) {
		return getId(context, name);
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}

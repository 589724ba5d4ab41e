/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves. Written from this
 * project's callers: debug logging to android.util.Log, tagged with the calling class.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {

	private LogUtils() {
	}

	public static void d(String content) {
		Log.d(callerTag(), String.valueOf(content));
	}

	/** Used by BitmapUtils when a picture cannot be loaded. */
	public static void e(String content, Throwable tr) {
		Log.e(callerTag(), String.valueOf(content), tr);
	}

	/** "SimpleClassName.method(L:line)" of the first frame outside this class. */
	private static String callerTag() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		for (StackTraceElement e : stack) {
			if (!e.getClassName().equals(LogUtils.class.getName())) {
				String cls = e.getClassName();
				cls = cls.substring(cls.lastIndexOf('.') + 1);
				return cls + "." + e.getMethodName() + "(L:" + e.getLineNumber() + ")";
			}
		}
		return "xUtils";
	}
}

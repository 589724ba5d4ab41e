// Stands in for the photo picker's helpers: starts a screen for a result.
package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

public class CommonUtils {
	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}
}

// Stands in for the QQ SDK's entry class: records whether the user granted the privacy permission.
package com.tencent.tauth;

public class Tencent {
	private static boolean permissionGranted;

	public static void setIsPermissionGranted(boolean granted) {
		permissionGranted = granted;
	}
}

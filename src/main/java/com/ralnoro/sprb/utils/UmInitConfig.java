package com.ralnoro.sprb.utils;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the Umeng common SDK once the user has accepted the agreement.
 */
public class UmInitConfig {

	public void UMinit(Context context) {
		// Set before init so that it applies from the start.
		UMConfigure.setLogEnabled(false);
		UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "sprb", UMConfigure.DEVICE_TYPE_PHONE, "");
	}
}

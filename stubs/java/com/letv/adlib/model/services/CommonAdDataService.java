// Stands in for the Letv ad SDK's set-up: keeps the device and product ids the ad requests carry.
package com.letv.adlib.model.services;

import android.content.Context;
import android.util.Log;

public class CommonAdDataService {

	public static String deviceId = "", p1 = "", p2 = "", p3 = "", version = "";

	public void initAd(Context context, boolean debug, boolean showLog, int platform, String deviceId,
			String p1, String p2, String p3, String version, String extra) {
		CommonAdDataService.deviceId = deviceId;
		CommonAdDataService.p1 = p1;
		CommonAdDataService.p2 = p2;
		CommonAdDataService.p3 = p3;
		CommonAdDataService.version = version;
		Log.d("CommonAdDataService", "initAd device " + deviceId + " p " + p1 + "/" + p2 + "/" + p3 + " v" + version);
	}
}

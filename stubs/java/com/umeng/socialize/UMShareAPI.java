// Stands in for the share SDK's sign-in entry: a sign-in answers with a stand-in account of that
// platform on this device (ids derived from the device's ANDROID_ID and the platform name).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	private final Context context;

	private UMShareAPI(Context context) {
		this.context = context.getApplicationContext();
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI(context);
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, 0, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(platform, 2, listener);
	}

	/** The share sheet gives no result back, so there is nothing to pass on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Unlike the real SDK, no platform is contacted: each call succeeds with the account derived
	 * on this device, and never errors or cancels.
	 */
	private void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onStart(platform);
			listener.onComplete(platform, action, account(platform));
		});
	}

	private Map<String, String> account(SHARE_MEDIA platform) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String uid = id(device + "/" + platform.name());
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("openid", uid);
		map.put("unionid", id(device + "/union"));
		map.put("access_token", id(uid + "/token"));
		map.put("name", platform.label + "用户" + uid.substring(0, 6));
		map.put("iconurl", "");
		return map;
	}

	private static String id(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}
}

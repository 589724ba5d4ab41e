// Stands in for the Letv ad SDK's status reporter: each call is recorded and logged instead of
// being sent to the ad service.
package com.letv.adlib.managers.status.ad;

import android.util.Log;

import com.lecloud.ad.model.AdElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdStatusManager {

	/** Every status call so far, "call adId", oldest first. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private final AdElement ad;

	public AdStatusManager(AdElement ad) {
		this.ad = ad;
	}

	public void onAdPlayStart() {
		record("onAdPlayStart");
	}

	public void onAdPlayComplete() {
		record("onAdPlayComplete");
	}

	public void onAdLoadError() {
		record("onAdLoadError");
	}

	public void onAdClicked() {
		record("onAdClicked");
	}

	public void onAdResumed() {
		record("onAdResumed");
	}

	public void onAdPaused() {
		record("onAdPaused");
	}

	private void record(String call) {
		String s = call + " " + (ad == null ? "" : ad.id);
		calls.add(s);
		Log.d("AdStatusManager", s);
	}
}

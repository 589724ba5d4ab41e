// Stands in for the Letv ad SDK's ad request settings: the ad id the host asks ads for.
package com.lecloud.ad.model;

import android.content.Context;
import android.net.Uri;

import com.letv.adlib.model.services.CommonAdDataService;
import com.letv.adlib.sdk.utils.IPlayerStatusDelegate;

public class AdPlayerCallback {

	public String adId;

	/** The ad service's URL for this ad id and the ids given to initAd. */
	public String buildRequest(Context context, IPlayerStatusDelegate delegate) {
		return Uri.parse("http://ark.lecloud.example/ad/request").buildUpon()
				.appendQueryParameter("adid", adId)
				.appendQueryParameter("device", CommonAdDataService.deviceId)
				.appendQueryParameter("p1", CommonAdDataService.p1)
				.appendQueryParameter("p2", CommonAdDataService.p2)
				.appendQueryParameter("p3", CommonAdDataService.p3)
				.build().toString();
	}
}

/*
 * Ad view that requests ad data through the network helper when it is given a player callback with
 * a usable ad id, and otherwise reports event 4 to the ad listener. initAd sets up the common ad
 * data service with a generated device id, but only when the static switch adSdkEnabled is 1. A
 * click is ignored while the overlay is hidden, and otherwise may open the click URL in a viewing
 * activity.
 */
package com.letv.admodule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lecloud.ad.NetworkUtils;
import com.lecloud.ad.model.AdPlayerCallback;
import com.lecloud.common.base.util.DataUtils;
import com.letv.adlib.model.services.CommonAdDataService;

public class VideoAdView extends AdView {
	public static int adSdkEnabled = 1;
	private String clickUrl;
	boolean clickable = true;
	private Context context2;

	@Override
	public void setPlayerCallback(AdPlayerCallback lecloudPlayerCallback) {
		// A null callback, an empty ad id and the id "0" all count as no ad.
		if (lecloudPlayerCallback == null
				|| TextUtils.isEmpty(lecloudPlayerCallback.adId)
				|| "0".equals(lecloudPlayerCallback.adId)) {
			adListener.onEvent(4);
		} else {
			playerStatusDelegate = new AdPlayerStatusDelegate(this);
			if (adSdkEnabled == 1) {
				new NetworkUtils().requestAd(context2,			
						lecloudPlayerCallback.buildRequest(context2, playerStatusDelegate),
						new AdDataCallback(this));					
			}
		}
	}

	public static void initAd(Context context) {
		if (adSdkEnabled == 1) {
			new CommonAdDataService().initAd(context, false, true, 2, DataUtils.generateDeviceId(context), "3", "32", "322", "3.0", "");
		}
	}

	protected boolean visible = true;

	@Override
	public void handleClick() {
		if (!visible)
			return;
		super.handleClick();
		if (clickUrl != null && !clickUrl.isEmpty()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(this.clickUrl);
			intent.setData(content_url);
			context2.startActivity(intent);
		}
	}

	private void setAdVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			floatingBottom.setVisibility(View.GONE);
			backIcon.setVisibility(View.GONE);
			timerView.setVisibility(View.GONE);
		}else {
			floatingBottom.setVisibility(View.VISIBLE);
			backIcon.setVisibility(View.VISIBLE);
			timerView.setVisibility(View.VISIBLE);
		}
	}
	
	public VideoAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context2 = context;
	}

	public VideoAdView(Context context, boolean hasFullscreenSelector) {
		super(context);
		this.context2 = context;
		// The flag decides whether the overlay controls are shown; false hides them and also makes
		// handleClick return early.
		setAdVisible(hasFullscreenSelector);

	}
}

/*
 * Test screen that hosts a VideoAdView from its layout. It initialises the ad module with the
 * application context, wires the ad listener and player callback, and passes its own pause and
 * resume to the view. One second after creation it posts a DurationLogTask.
 */
package com.letv.admodule;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;

import com.lecloud.ad.model.AdPlayerCallback;

public class MainActivity extends Activity{

	private String videoUrl = "http://v1.cztv.com/cztv/vod/2015/08/20/7f90c6743660406485593791fe133ead/h264_1500k_mp4.mp4";
	VideoAdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window format is set before the content view is created.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Uses the application context, which outlives this activity.
		VideoAdView.initAd(getApplicationContext());
		adView = (VideoAdView) this.findViewById(R.id.ad);
		adView.setAdListener(new MainAdListener(this));
		adView.setPlayerCallback(new AdPlayerCallback());
		new Handler().postDelayed(new DurationLogTask(this), 1000l);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adView != null){
			// Also runs on first start; the null check covers a missing view.
			adView.resume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(adView != null){
			adView.pause();
		}
	}

	final void onAdEvent(int event) {
    }

}

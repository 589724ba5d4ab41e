/*
 * Exercises VideoAdView inside MainActivity against the stub ad server. Each test sets a callback
 * with an adId, which starts the request, and then advances the main looper clock with
 * ShadowLooper. The tests read the countdown label, the started intents, the calls recorded in
 * AdStatusManager and the listener events. The shadow surface gives the player a surface to draw
 * on. Every MediaPlayer is given a 15 s stream.
 */
package com.letv.admodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lecloud.ad.model.AdPlayerCallback;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.player.ShadowLiveSurfaceView;
import com.ralnoro.sprb.Await;
import com.ralnoro.sprb.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveSurfaceView.class)
public class VideoAdViewTest {

	private MainActivity activity;
	private VideoAdView adView;
	/**
	 * onEvent codes are stored as they are and onAdEvent codes as 100 + code, so both kinds fit
	 * one list.
	 */
	private final List<Integer> events = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// calls is cleared here because it is static and would keep entries from an earlier test.
		AdStatusManager.calls.clear();
		// the ad break "pre1" on the server: a101 10 s then a102 5 s, one 15 s stream
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(15000, 0));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		adView = activity.adView;
		adView.setAdListener(new AdListener() {
			@Override
			public void onEvent(int event) {
				events.add(event);
			}

			@Override
			public void onAdEvent(int event) {
				events.add(100 + event);
			}
		});
	}

	private void request(String adId) throws Exception {
		AdPlayerCallback callback = new AdPlayerCallback();
		callback.adId = adId;
		adView.setPlayerCallback(callback);
	}

	private String timer() {
		return ((TextView) activity.findViewById(com.ralnoro.sprb.R.id.ad_play_duration)).getText().toString();
	}

	@Test
	public void adsPlayCountDownReportAndOpenTheirClickUrls() throws Exception {
		request("pre1");
		Await.until(() -> adView.adList != null);
		// The label shows the whole break, 15 s, before any time passes.
		assertEquals("广告   15s", timer());
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		// 3.5 s of clock leaves "12s" on the label; only a101's start has been reported so far.
		assertEquals("广告   12s", timer());
		assertEquals(Arrays.asList("onAdPlayStart a101"), AdStatusManager.calls);

		// a101 opens its page in the app
		adView.clickButton.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.lecloud.example/promo/a101", page.getStringExtra("url"));
		// Building WebViewActivity from the captured intent checks that its url extra is loaded,
		// with the title "广告", and that back finishes the page.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals("http://www.lecloud.example/promo/a101", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("广告", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		web.findViewById(R.id.iv_back).performClick();
		assertTrue(web.isFinishing());

		// past 10 s the second ad is counted; its link goes to the system
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		// 3.5 + 9 = 12.5 s is past a101's 10 s, so a102 is now the one playing.
		assertEquals("广告   3s", timer());
		adView.videoView.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		// a102's link leaves the app as an ACTION_VIEW intent instead of opening WebViewActivity.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://shop.example/item/a102", view.getDataString());

		// 16.5 s in total is past the 15 s break, so a102 completes.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("onAdPlayStart a101", "onAdClicked a101", "onAdPlayComplete a101",
				"onAdPlayStart a102", "onAdClicked a102", "onAdPlayComplete a102"), AdStatusManager.calls);
		// The only listener event is onAdEvent(1), stored as 101.
		assertEquals(Arrays.asList(101), events);
		assertTrue(adView.isFinished());
	}

	@Test
	public void muteFullScreenAndBack() throws Exception {
		request("pre2");
		Await.until(() -> adView.adList != null);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

		adView.soundOnIcon.performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, adView.soundOffIcon.getVisibility());
		adView.soundOffIcon.performClick();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, adView.soundOnIcon.getVisibility());

		int height = adView.getLayoutParams().height;
		adView.pipFullSelector.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, adView.halfFullSelector.getVisibility());
		// The qualifier change stands in for the rotation that the landscape request would cause
		// on a device.
		RuntimeEnvironment.setQualifiers("+land");
		adView.backIcon.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Leaving full screen restores the height that the layout had before.
		assertEquals(height, adView.getLayoutParams().height);
		// Full screen and back each raise one onEvent, 5 and then 6.
		assertEquals(Arrays.asList(5, 6), events);
	}

	@Test
	public void noAdIdOrNoAdsOnServerReportNoAd() throws Exception {
		request("");
		// An empty adId reports 4 at once, with no wait for the server.
		assertEquals(Arrays.asList(4), events);
		request("nothing-here");
		// An id the server has no ads for reports 4 only after the answer arrives, so the test
		// waits, and adList stays null.
		Await.until(() -> events.size() == 2);
		assertEquals(Arrays.asList(4, 4), events);
		assertEquals(null, adView.adList);
	}
}

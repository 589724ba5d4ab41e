// Stands in for the Letv ad SDK's ad request: asks the ad service (an HTTP GET, JSON answer
// {"url": stream of the ad break, "ads": [{"id", "duration", "click_url", "click_show_type"}]})
// and hands the ads to the callback on the main thread; no ads when it has none or fails.
package com.lecloud.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lecloud.ad.model.AdElement;
import com.lecloud.ad.model.AdItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NetworkUtils {

	public interface AdCallback {
		/** url: the stream that plays the ads in order; ads: empty when there are none. */
		void onAdData(String url, ArrayList<AdItem> ads);
	}

	public void requestAd(Context context, final String request, final AdCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				final ArrayList<AdItem> ads = new ArrayList<AdItem>();
				try {
					JSONObject answer = new JSONObject(get(request));
					url = answer.optString("url", null);
					JSONArray list = answer.optJSONArray("ads");
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject ad = list.getJSONObject(i);
						AdItem item = new AdItem();
						item.adElement = new AdElement();
						item.adElement.id = ad.optString("id");
						item.adElement.clickShowType = ad.optInt("click_show_type");
						item.duration = item.adElement.duration = ad.optInt("duration");
						item.clickUrl = ad.optString("click_url", null);
						ads.add(item);
					}
				} catch (Exception e) {
					Log.w("NetworkUtils", "ad request failed: " + e);
					ads.clear();
				}
				final String playUrl = url;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onAdData(playUrl, ads);
					}
				});
			}
		}).start();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				out.write(b, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}
}

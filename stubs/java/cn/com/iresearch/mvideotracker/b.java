// Stands in for the iResearch video tracker's request builder (b): turns an event record into the
// collector's URL (http://irs.example/track), which the caller sends.
package cn.com.iresearch.mvideotracker;

import android.content.Context;
import android.net.Uri;

public class b {

	public static String a(Context context, c tracker, String num) {
		return Uri.parse("http://irs.example/track").buildUpon()
				.appendQueryParameter("num", num)
				.appendQueryParameter("ch", tracker.channel == null ? "" : tracker.channel)
				.appendQueryParameter("uid", tracker.uid)
				.appendQueryParameter("app", tracker.app)
				.appendQueryParameter("ac", tracker.action)
				.appendQueryParameter("bt", String.valueOf(tracker.blockTime))
				.appendQueryParameter("ts", String.valueOf(tracker.timeStamp))
				.build().toString();
	}
}

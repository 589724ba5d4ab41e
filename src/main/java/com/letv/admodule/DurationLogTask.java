/*
 * Runnable that logs the total duration of the main activity's ad video, which is 0 while no
 * player exists.
 */
package com.letv.admodule;

import android.util.Log;

class DurationLogTask implements Runnable {

    final MainActivity activity;

    DurationLogTask(MainActivity activity) {
        this.activity = activity;
    }

	@Override
	public void run() {
		int duration = activity.adView.videoView.getTotalDuration();
		Log.d("MainActivity", "----------------duration:"+duration);
	}
}

package com.ralnoro.sprb.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ralnoro.sprb.R;
import com.ralnoro.sprb.activity.SlidingActivity;

/**
 * Shows what the push platform delivers for this device. CMD "RESET" (sent once the device is
 * registered) clears the notifications shown before; CMD "MSG" with id, tag and title shows one
 * that opens the home screen, which then opens the item (see SlidingActivity's "extra_bundle").
 */
public class OnlineService extends Service {

	private static final String CHANNEL = "push";
	private int count;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The system restarts a sticky service with a null intent, so that counts as no command.
		String cmd = intent == null ? null : intent.getStringExtra("CMD");
		if ("RESET".equals(cmd)) {
			nm.cancelAll();
			// Ids restart from 1 after a reset, reusing the slots that were just cleared.
			count = 0;
		} else if ("MSG".equals(cmd)) {
			// Creating a channel that already exists is a no-op, so doing it for each message is
			// harmless.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			Bundle bundle = new Bundle();
			bundle.putString("id", intent.getStringExtra("id"));
			bundle.putString("tag", intent.getStringExtra("tag"));
			bundle.putString("title", intent.getStringExtra("title"));
			Intent open = new Intent(this, SlidingActivity.class);
			open.putExtra("extra_bundle", bundle);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A distinct request code per message. With a shared code, FLAG_UPDATE_CURRENT would
			// overwrite the extras of earlier notifications with the latest ones.
			PendingIntent pi = PendingIntent.getActivity(this, ++count, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new Notification.Builder(this, CHANNEL)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(intent.getStringExtra("title"))
					.setContentIntent(pi)
					.setAutoCancel(true)
					.build();
			// Same counter as the request code, so each message gets its own notification instead
			// of replacing the last.
			nm.notify(count, notification);
		}
		return START_STICKY;
	}
}

/*
 * A single cached helper bound to the application context, giving screens the app object and short
 * toasts.
 */
package com.ralnoro.sprb;

import android.content.Context;
import android.widget.Toast;

/**
 * The screens' way to the application and to toasts.
 */
public class Womedia {

	private static Womedia instance;
	private final Context context;

	private Womedia(Context context) {
		this.context = context;
	}

	/**
	 * It always keeps the application context, never the context passed in, and rebuilds the
	 * instance only when that application object changes.
	 */
	public synchronized static Womedia getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new Womedia(app);
		}
		return instance;
	}

	public WomediaApplication getApp() {
		// The cast throws ClassCastException unless the app's Application class is
		// WomediaApplication.
		return (WomediaApplication) context;
	}

	public void toast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public void toast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}

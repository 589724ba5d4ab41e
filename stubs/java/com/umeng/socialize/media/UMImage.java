// Stands in for the share SDK's image: a thumbnail given as a drawable or an address.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * Only a drawable id or an address here; the share SDK's image also takes a File, a Bitmap or
 * bytes.
 */
public class UMImage {
	final int resId;
	final String url;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.resId = 0;
		this.url = url;
	}
}

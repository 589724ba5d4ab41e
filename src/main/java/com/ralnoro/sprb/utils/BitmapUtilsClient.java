/*
 * Holds one process-wide xUtils BitmapUtils, built on the first call and returned on later calls,
 * which ignore their context.
 */
package com.ralnoro.sprb.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.ralnoro.sprb.WomediaConstants;

public class BitmapUtilsClient {

	private BitmapUtilsClient() {
		super();
		
	}
	
	private static BitmapUtils bitmapUtils;
	
	public synchronized static BitmapUtils getBitmapUtils(Context context){
		
		if(bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context, WomediaConstants.SAVE_DIR);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// Decoded bitmaps are capped at a third of the screen in each dimension, so a
			// 1080x1920 screen gives 360x640.
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(context).scaleDown(3));
			bitmapUtils.configDiskCacheEnabled(true);
		}
		return bitmapUtils;
	}

	/**
	 * Throwing here means the holder cannot be copied.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();	
	}
	
	
}

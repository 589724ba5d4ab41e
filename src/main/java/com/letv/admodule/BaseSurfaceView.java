/*
 * A SurfaceView set up as a media overlay, listening to its own holder to track whether its
 * surface currently exists. setFixedSize pins the buffer size in pixels and copies the values into
 * public fields, so other code can read the last size requested.
 */
package com.letv.admodule;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private boolean surfaceReady = false;
	/**
	 * Both stay 0 until setFixedSize is first called.
	 */
	public int fixedWidth = 0;
    public int fixedHeight = 0;
	
	public BaseSurfaceView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
        /**
         * keep the surfaceview on the top but do not cover widget
         */
		this.setZOrderMediaOverlay(true);
		this.getHolder().addCallback(this);
	}

	public BaseSurfaceView(Context context) {
		super(context);
		/**
         * keep the surfaceview on the top but do not cover widget
         */
		this.setZOrderMediaOverlay(true);
		this.getHolder().addCallback(this);
	}


	/**
	 * 重新设定surfaceview的大小，这里单位为pixel
	 * @param width
	 * @param height
	 */
	public void setFixedSize(int width, int height) {
		this.getHolder().setFixedSize(width, height);
		fixedWidth = width;
		fixedHeight = height;
	}
	
	private void log(String msg){
		Log.v("VideoView", "[surfaceView]" + msg);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log("surfaceCreated ");
		// Set and cleared only by the holder callbacks registered in the constructors.
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		log("surface destory");
		surfaceReady = false;
	}

}

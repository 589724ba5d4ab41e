/*
 * Wraps one SurfaceView that fills a RelativeLayout and tracks, through the holder callbacks it
 * registers on itself, whether that view's surface currently exists. The constructor and
 * reGetSurfaceView build the child the same way, and setFixedSize forwards a buffer size to the
 * holder while keeping a copy in fixWidth and fixHeight.
 */
package com.letv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.eldanex.player.PlayerLog;

/**
 * 该类用来处理SurfaceView 的显示，比较简单
 * 
 */
public class BaseSurfaceView extends RelativeLayout implements SurfaceHolder.Callback {

	private static final String TAG = "libMediaPlayer";

	public SurfaceView surfaceView;

	/**
	 * Set true by surfaceCreated and false by surfaceDestroyed; it starts false, so a view that
	 * was never shown reports no surface.
	 */
	private boolean isSurfaceAvailable = false;

	public int fixWidth = 0;

	public int fixHeight = 0;

	private Context context;

	public BaseSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		surfaceView = new SurfaceView(context);
		// Media overlay order puts this surface above another SurfaceView in the same window.
		surfaceView.setZOrderMediaOverlay(true);
		surfaceView.getHolder().addCallback(this);
		removeAllViews();
		addView(surfaceView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setFixedSize(int width, int height) {
		surfaceView.getHolder().setFixedSize(width, height);
		fixWidth = width;
		fixHeight = height;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	/**
	 * 用一个新的SurfaceView替换当前的
	 */
	public SurfaceView reGetSurfaceView() {
		surfaceView = new SurfaceView(context);
		surfaceView.setZOrderMediaOverlay(true);
		surfaceView.getHolder().addCallback(this);
		// The previous child is dropped from the layout, so callers holding the old reference must
		// switch to the returned view.
		removeAllViews();
		addView(surfaceView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return surfaceView;
	}

	public boolean isSurfaceAvailable() {
		return isSurfaceAvailable;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		log("surfaceCreated ");
		isSurfaceAvailable = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		log("surface destory");
		isSurfaceAvailable = false;

	}

	private void log(String s) {
		PlayerLog.d(TAG, "[surfaceView]" + s);
	}
}

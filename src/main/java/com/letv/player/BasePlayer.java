/*
 * Abstract contract for streaming players. Subclasses supply playback control, seeking, surface
 * attachment, size and buffer queries, and channel switching, and they send status codes to the
 * callback passed to setStreamingPlayerCallBack. The surface callback is the only concrete state;
 * subclasses read it through the protected field.
 */
package com.letv.player;

import android.view.SurfaceView;

/**
 * Contract of the streaming players. Positions and durations are in seconds.
 */
public abstract class BasePlayer {

	/** The view that hosts the surface; told when it goes away. */
	protected PlayerControl surfaceCallback;

	/**
	 * The callback is stored as given, null included, and a later call replaces the earlier one.
	 */
	public void setSurfaceCallback(PlayerControl callback) {
		surfaceCallback = callback;
	}

	public abstract boolean play();

	public abstract void stop();

	public abstract boolean isPlaying();

	public abstract void forceStop();

	public abstract void playerSeekToPosition(float position);

	public abstract float playerGetCurrentPosition();

	public abstract long playerGetTotalDuration();

	public abstract float GetActualVideoWidth();

	public abstract float GetActualVideoHeight();

	public abstract void attachSurfaceView(SurfaceView surfaceView);

	public abstract void attachSurfaceView(BaseSurfaceView surfaceView);

	public abstract void detachView();

	public abstract void setViewSize(int width, int height);

	public abstract void playerResume();

	public abstract void playerPause();

	public abstract void setStreamingPlayerCallBack(StreamingPlayerCallback callback);

	public abstract int GetBufferedPercent();

	public abstract void enableVideoChannel(boolean enable);

	public abstract void enableAudioChannel(boolean enable);
}

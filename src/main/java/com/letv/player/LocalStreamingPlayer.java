/*
 * Plays one URL with the platform MediaPlayer on a SurfaceView, driving an int state in
 * playbackStatus and reporting progress through StreamingPlayerCallback.videoStatus. Preparation
 * starts only once a valid surface exists: either attachSurfaceView finds it already valid or
 * surfaceCreated arrives later, and both go through initPlayer, which prepares asynchronously.
 * onPrepared and onVideoSizeChanged then race, and whichever sees both prepared state and a known
 * video size calls startPlayback. releasePlayer keeps the position in lastPosition, so after the
 * surface is destroyed and recreated a non-zero lastPosition makes onPrepared seek back and resume
 * instead of starting fresh.
 */
package com.letv.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class LocalStreamingPlayer extends BasePlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	String dataSource;
	public MediaPlayer player = null;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	StreamingPlayerCallback callback;
	/**
	 * readyToPlay and videoSizeKnown form a handshake between onPrepared and onVideoSizeChanged,
	 * so playback starts once, after both have run, in either order.
	 */
	boolean readyToPlay;
	int videoWidth, videoHeight;
	boolean videoSizeKnown;
	int bufferedPercent = 0;
	/**
	 * Milliseconds, saved on stop, pause and release; onPrepared treats any non-zero value as a
	 * resume.
	 */
	int lastPosition = 0;
	boolean surfaceInitialized = false;
	/**
	 * States as set below: -1 new, 0 preparing, 20 prepared with known size, 21 started, 22
	 * paused, 11 stopped, 12 surface gone, 13 completed, 1 after a playback error. Checks like >=
	 * 20 therefore mean prepared, playing or paused.
	 */
	private int playbackStatus = -1;

	public LocalStreamingPlayer(String strUniqueURL, int iLiveType,
			int iTcpPort, int iUdpPort, int iUseP2p, int iQoeSwitch,
			int iApiInfo, String strManufacture, String strModel) {

		dataSource = strUniqueURL;
		playbackStatus = -1;
		bufferedPercent = 0;
		lastPosition = 0;

		player = null;
		surfaceView = null;
		surfaceHolder = null;

		player = new MediaPlayer();
	}

	private void initPlayer() {
		Log.i("NativeStreamingPlayer", "[LocalPlayer] [initPlayer]");

		if (player == null) {
			player = new MediaPlayer();
		}
		// reset returns a reused player to the idle state, which setDataSource requires.
		player.reset();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {

			player.setDataSource(dataSource);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnSeekCompleteListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setOnBufferingUpdateListener(this);
			player.setOnInfoListener(this);
			player.setDisplay(surfaceHolder);
			player.setScreenOnWhilePlaying(true);

			// Returns at once; onPrepared or onError follows later through the listeners set
			// above.
			player.prepareAsync();
			playbackStatus = 0;
			Log
					.d("NativeStreamingPlayer",
							"[LocalPlayer] [initPlayer], player is prepare");
			if (callback != null)
				callback.videoStatus(
						2, 0, 0);
		} catch (IOException ex) {
			// A bad data source leaves playbackStatus unchanged and is only reported to the
			// callback.
			if (callback != null) {
				callback.videoStatus(-1,
						0, 0);
			}
			ex.printStackTrace();
		}

	}

	@Override
	public boolean play() {
		if (player != null) {
			// Before preparation completes this is a no-op that still returns true, since true
			// only signals that a player exists.
			if (playbackStatus >= 20) {
				Log.d("NativeStreamingPlayer",
						"[LocalPlayer] player start");
				player.start();
				playbackStatus = 21;
			}
			return true;
		}
		return false;
	}

	@Override
	public void stop() {
		if (player != null) {
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [stop] player stop");
			// Position is kept in milliseconds before stopping.
			lastPosition = player.getCurrentPosition();
			player.stop();
			playbackStatus = 11;
		}

	}

	@Override
	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		}
		return false;
	}

	@Override
	public void forceStop() {
		if (player != null) {
			releasePlayer();
			Log
					.d("NativeStreamingPlayer",
							"[LocalPlayer] [forceStop] player get last currenDuration:"
									+ lastPosition);
			surfaceView = null;
			// surfaceHolder is set by an earlier attach or surfaceCreated.
			if (surfaceHolder != null) {
				// Unregistering keeps later surface events from re-preparing or releasing this
				// player.
				surfaceHolder.removeCallback(this);
			}
			surfaceHolder = null;
			playbackStatus = 11;

			if (callback != null) {
				callback.videoStatus(
						19, 0, 0);
			}
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [forceStop] player release");
		}
	}

	private boolean renderReady = false; // render is ready for accept seek command

	private float pendingSeekPosition = 0;

	@Override
	public void playerSeekToPosition(float position) {
		if (player != null) {
			if (renderReady) {
				Log
						.d("NativeStreamingPlayer",
								"[LocalPlayer] [playerSeekToPosition] get seek:"
										+ position);
				// The cast applies to position before the multiply, so 12.7 seconds truncates to
				// 12 and seeks to 12000 ms.
				player.seekTo((int) position * 1000);
				pendingSeekPosition = 0;
			} else {
				Log
						.w("NativeStreamingPlayer",
								"[LocalPlayer] [playerSeekToPosition] first render is not ready");
				// Kept while onPrepared has not yet set renderReady.
				pendingSeekPosition = position;
			}
		}
	}

	@Override
	public float playerGetCurrentPosition() {
		if (player != null) {
			// Integer division happens before the float conversion, so 12700 ms returns 12.0, not
			// 12.7.
			return player.getCurrentPosition() / 1000;
		}
		return 0;
	}

	@Override
	public long playerGetTotalDuration() {
		if (player != null) {
			return player.getDuration() / 1000L;
		}
		return 0;
	}

	@Override
	public float GetActualVideoWidth() {
		if (player != null) {
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [GetActualVideoWidth] get videoWidth");
			return player.getVideoWidth();
		}
		return 0;
	}

	@Override
	public float GetActualVideoHeight() {
		if (player != null) {
			return player.getVideoHeight();
		}
		return 0;
	}

	@Override
	public void attachSurfaceView(SurfaceView surfaceView) {
		Log.i("NativeStreamingPlayer", "[LocalPlayer] [attachSurfaceView] view:"
				+ surfaceView + "isSurfaceInit:" + surfaceInitialized);

		if (player != null) {

			// The callback is removed before being added so repeated attaches to the same view
			// register this player once.
			SurfaceHolder holder = surfaceView.getHolder();

			holder.removeCallback(this);
			holder.addCallback(this);

			surfaceHolder = holder;
			this.surfaceView = surfaceView;
			
			// A surface that is already valid will not trigger surfaceCreated again, so
			// preparation must start here; otherwise surfaceCreated starts it later.
			if (holder != null && !surfaceInitialized && holder.getSurface().isValid()) {
				surfaceInitialized = true;
				initPlayer();
			} else {
				Log.w("NativeStreamingPlayer", "[LocalPlayer]"
						+ "[attachSurfaceView] surface is no valid!");
			}
		}
	}

	@Override
	public void attachSurfaceView(BaseSurfaceView surfaceView) {
		attachSurfaceView(surfaceView.getSurfaceView());
	}

	@Override
	public void detachView() {
	}

	@Override
	public void setViewSize(int width, int height) {
		if (player != null) {
			// Needs an earlier attachSurfaceView, since the stored holder and view are used
			// without a null check.
			surfaceHolder.setFixedSize(width, height);
			surfaceView.requestLayout();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log
				.d("NativeStreamingPlayer",
						"[LocalPlayer] [surfaceCreated]  ============================== ,holder:"
								+ holder + ",isSurfaceInit:" + surfaceInitialized);
		// Skips a second preparation when attachSurfaceView already started one or one is in
		// progress.
		if (surfaceInitialized || playbackStatus == 0) {
			return;
		}
		surfaceHolder = holder;
		surfaceInitialized = true;
		initPlayer();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("NativeStreamingPlayer",
				"[LocalPlayer] [surfaceChanged] width:" + width + ",height:"
						+ height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(
				"NativeStreamingPlayer",
				"[LocalPlayer] [surfaceDestroyed] log1 currentStatus:"
						+ playbackStatus + ",holder:" + holder);
		// Only a player that reached prepared, playing or paused is released here, which saves its
		// position; in earlier states the player object is kept.
		if (playbackStatus >= 20) {
			releasePlayer();
		}
		Log.d("NativeStreamingPlayer",
				"[LocalPlayer] [surfaceDestroyed] log2 currentDuration:"
						+ lastPosition);
		// Set in every case so playerResume knows to rebuild the player.
		playbackStatus = 12;
	}

	private void releasePlayer() {
		if (player != null) {
			// Position is captured before reset, while the player can still report it.
			lastPosition = player.getCurrentPosition();
			if (player.isPlaying())
				player.stop();

			// Clearing surfaceInitialized lets the next attach or surfaceCreated prepare again;
			// clearing renderReady stops seeks from reaching the player until the next onPrepared.
			surfaceInitialized = false;
			renderReady = false;
			player.reset();

			player.release();
			player = null;
			Log
					.d("NativeStreamingPlayer", "[LocalPlayer][release] release ok!");
		}
	}

	@Override
	public void playerResume() {
		// A paused player resumes in place with start.
		if (player != null
				&& playbackStatus == 22) {
			Log
					.v("NativeStreamingPlayer",
							"[LocalPlayer] [playerResume] player resume,normal start");
			player.start();
			playbackStatus = 21;
		} else if (playbackStatus == 12) {
			Log
					.v("NativeStreamingPlayer",
							"[LocalPlayer] [playerResume] player resume,new init");
			// Only creates the player; preparing waits for surfaceCreated, since status is no
			// longer 0. One that the surface's end left unreleased is released first.
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
		}
	}

	@Override
	public void playerPause() {
		if (player != null) {
			if (playbackStatus >= 20) {
				lastPosition = player.getCurrentPosition();
				Log
						.v("NativeStreamingPlayer",
								"[LocalPlayer] [playerPause] player pause currentDuration:"
										+ lastPosition);
				player.pause();
				playbackStatus = 22;
			}

			Log.d("NativeStreamingPlayer",
					"[LocalPlayer][playerPause] currentStatus:" + playbackStatus);

		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferedPercent = percent;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (callback != null) {
			callback.videoStatus(18, 0, 0);
		}
		playbackStatus = 13;

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w("NativeStreamingPlayer",
				"[LocalPlayer] player is error what:" + what + ",extra:" + extra);

		// Errors while preparing are reported to the callback and end there.
		if (playbackStatus == 0) {  
			Log.e(
					"NativeStreamingPlayer",
					"[LocalPlayer] player is not prepare done what:" + what
							+ ",extra:" + extra);
			if (callback != null) {
				callback.videoStatus(-1, 0, 0);
			}
			return true;
		}

		if (what == -38) { // what 为-38 走掉了
			return true;
		}

		// Only errors while started or paused (above 20) are reported and move the state to 1;
		// returning false otherwise lets MediaPlayer go on to call onCompletion.
		if (callback != null
				&& playbackStatus > 20) {
			Log.e("NativeStreamingPlayer", "[LocalPlayer] player is error:"
					+ what + ",extra:" + extra);
			callback.videoStatus(-1, 0, 0);
			playbackStatus = 1;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d(
				"NativeStreamingPlayer",
				"[LocalPlayer] [onInfo] what:" + what + ",extra:"
						+ extra);
		// Returning true marks the event handled; unlisted codes return false.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [onInfo] media unknnown");
			return true;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [onInfo] no seekable");
			return true;
			
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [onInfo] media too complex");
			break;

			// 缓冲状态回调状态定义如下
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [onInfo] buffer start");
			if (callback != null)
				callback.videoStatus(
						2, 0, 0);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (callback != null)
				callback.videoStatus(3, 0,
						0);
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [onInfo] buffer end");
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A surface lost during preparation aborts the start and clears surfaceInitialized, so a
		// later attachSurfaceView can prepare again.
		if (!surfaceView.getHolder().getSurface().isValid()) {
			surfaceInitialized = false;
			
			Log.e("NativeStreamingPlayer",
					"[LocalPlayer][onPrepared] currentView is not valid");
			return;
		}

		// From here seeks go straight to the player.
		renderReady = true;
		// Zero means a first start; a saved position means the player was rebuilt after release
		// and resumes there.
		if (lastPosition == 0) {
			Log
					.d("NativeStreamingPlayer",
							"[LocalPlayer] [onPrepared] ready to play");

			if (callback != null) {
				callback.videoStatus(3, 0, 0);
			}

			if (callback != null) {
				callback.videoStatus(5, 0, 0);
				callback.videoStatus(99, 0, 0);
			}

			videoHeight = mp.getVideoHeight();
			videoWidth = mp.getVideoWidth();

			// With a known size, playback starts here if onVideoSizeChanged has already fired,
			// otherwise there.
			if (callback != null && videoHeight != 0 && videoWidth != 0) {

				callback.videoStatus(14, 0, 0);

				readyToPlay = true;

				playbackStatus = 20;
				if (videoSizeKnown) {
					startPlayback();
				}
			} else {
				// Without a callback or with an unknown size the player starts immediately, so the
				// state goes straight to 21 via startPlayback.
				Log
				.w("NativeStreamingPlayer",
						"[LocalPlayer] [onPrepared] video width and height is not known! but we still start");
				startPlayback();
			}
			
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [onPrepared] mWidth:" + videoWidth
							+ ",mHeight:" + videoHeight);
		} else {
			Log.d("NativeStreamingPlayer",
					"[LocalPlayer] [onPrepared] resume to play");
			Log.d("VODActivity", "这里又设置了一次值"+lastPosition/1000);
			// lastPosition is in milliseconds, so 65432 becomes 65 seconds, which the seek
			// multiplies back to 65000 ms.
			playerSeekToPosition(lastPosition/1000);
			player.start();
			playbackStatus = 21;
		}

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

		if (callback != null) {
			Log
					.d("NativeStreamingPlayer",
							"[LocalPlayer] [onSeekComplete] player is onSeekComplete");
			callback.videoStatus(3, 0, 0);
			callback.videoStatus(17,
					0, 0);
			// A seek while paused keeps the paused state; otherwise it counts as playing, and the
			// state only changes when a callback is set.
			if (playbackStatus != 22)
				playbackStatus = 21;
		}

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		// Zero sizes are ignored and leave videoSizeKnown unchanged.
		if (width == 0 || height == 0) {
			Log.e("NativeStreamingPlayer",
					"[LocalPlayer] [onVideoSizeChanged] invalid video width("
							+ width + ") or height(" + height + ")");
			return;
		}

		Log.d("NativeStreamingPlayer",
				"[LocalPlayer] [onVideoSizeChanged] player videoSize width:"
						+ width + " ,height" + height + "mp:" + mp);

		videoHeight = height;
		videoWidth = width;

		videoSizeKnown = true;
		// Starts only when onPrepared has set readyToPlay and state 20 and nothing is playing, so
		// later size changes during playback do not restart it.
		if (readyToPlay && playbackStatus == 20 && !player.isPlaying()) {
			startPlayback();
		}
	}

	@Override
	public void setStreamingPlayerCallBack(StreamingPlayerCallback callback) {
		this.callback = callback;

	}

	private void startPlayback() {
		Log.d("NativeStreamingPlayer",
				"[LocalPlayer] [startVideoPlayback] player start");

		player.start();

		playbackStatus = 21;

		if (callback != null) {

			callback.videoStatus(
					8, 0, 0);

		}
	}

	@Override
	public int GetBufferedPercent() {
		if (player != null) {
			// The value is the last buffering update, reported only while a player exists.
			return bufferedPercent;
		}
		return 0;
	}

	@Override
	public void enableVideoChannel(boolean Enable_or_Disable) {
	}

	@Override
	public void enableAudioChannel(boolean Enable_or_Disable) {

	}
}

/*
 * Hosts a player surface, builds a streaming player chosen by playerType, and sizes the surface
 * for portrait and landscape. play and restartPlay lead to startPlay, which holds a class-wide
 * lock shared with stopPlay, attaches a fresh surface when asked, wires the player callback and
 * starts playback. VideoViewHandler holds this view and calls adjustVideo, recoverSeekTime and
 * stopPlay in response to message codes. A position saved by restoreSeekTime or pause is replayed
 * by recoverSeekTime after a restart. Full-screen switching needs setAdContainer to have stored
 * the parent container first, and the context must be an Activity.
 */
package com.letv.admodule;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.eldanex.player.BjnStreamingPlayer;
import com.letv.util.ResourceUtils;
import com.letv.util.ScreenUtils;
import com.letv.player.BasePlayer;
import com.letv.player.LocalStreamingPlayer;
import com.letv.player.PlayerControl;
import com.letv.player.StreamingPlayerCallback;

import java.util.ArrayList;

public class VideoView extends RelativeLayout implements PlayerControl {
	/**
	 * Portrait box computed in initLayout; package-private because the handler resizes the view to
	 * it.
	 */
	int portraitHeight = 0,portraitWidth = 0;
	private int landscapeHeight = 0,landscapeWidth = 0;
	private int videoWidth = 0, videoHeight = 0;
	/**
	 * Set again whenever the surface is detached, so the next rendering-started message refits the
	 * new surface to the video.
	 */
	boolean needsAdjust = true;
	/**
	 * Only mode 2 makes restoreSeekTime and recoverSeekTime save and replay a position.
	 */
	private int restoreMode = 2;
	private boolean wasPaused = false;
	public LayoutParams portraitParams, landscapeParams;
	// 1: default, 2: streaming player, 3: BJN player
	int playerType = 1;
	boolean initialized = false;
	Context context;
	/**
	 * Created lazily in startPlay; until then the position and duration getters return 0.
	 */
	BasePlayer player;
	/**
	 * Evaluated during construction while player is still null, so it starts at 0 and
	 * getCurrentPosition logs an error.
	 */
	int currentSeconds = getCurrentPosition() / 1000;
	private BaseSurfaceView surfaceView;
	private RelativeLayout parentContainer,surfaceContainer;
	String url;
	/**
	 * Position in ms to seek to after a restart; 0 means no seek is pending.
	 */
	private float seekTime = 0;
	/**
	 * For player type 1, restoreSeekTime raises this count, recoverSeekTime moves it from 1 to 2,
	 * a progress message moves it from 2 to 3, and the buffer-end branch checks for 3.
	 */
	int seekCount = 0;
	/**
	 * Set by restartPlay when it resumes, so that pause does not overwrite the saved position;
	 * cleared once recoverSeekTime seeks.
	 */
	private boolean seekLocked = false;
	PlaybackListener listener;
	AdPlayerListener eventCallback;
	public void setPlayerType(int type) {
		this.playerType = type;
	}

	public void setPlaybackListener(PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	public void start() {
		
	}

	@Override
	public void pause() {
		// Only player type 3 saves its position here, and only a position above 0, by way of
		// restoreSeekTime.
		if(playerType == 3) {
			Log.d("VideoView", "[onSurfaceDestroyed] reSeekLock:"+seekLocked);
			if(!seekLocked) {
				lastPosition = getCurrentPosition();
				Log.d("VideoView", "[onSurfaceDestroyed] lastPosition:"+lastPosition);
				if(lastPosition > 0) {
					restoreSeekTime(lastPosition);	
				}
			}
		}
	}

	@Override
	public void release() {
	
	}

	/**
	 * Fallback URLs that the handler tries in order on player errors; urlIndex is the next one to
	 * try.
	 */
	ArrayList<String> urlList;
	int urlIndex;
	int stopReason;
	/**
	 * When set, player errors are reported to it instead of retrying the fallback URLs.
	 */
	AdStatusListener adStatus;

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * context must be assigned before initLayout, which reads the screen size through it.
	 */
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutId(context, "letv_play_video_layout"), this);
		surfaceContainer = (RelativeLayout) findViewById(ResourceUtils.getId(
				context, "play_video_su_container"));
		// Sizes the portrait box for 16:9 before any real video size is known.
		initLayout(16, 9);
		setOnClickListener(clickListener);
		setKeepScreenOn(true);
	}

	public void play(String url) {
		// 初始化播放器
		currentSeconds = 0;
		// Always passes create, so each play gets a new surface.
		startPlay(url, true);
	}

	/**
	 * With hasStarted, the current player position is saved (pos 0 makes restoreSeekTime read it
	 * from the player) and locked before stopping, so a later code 8 or 10 message can seek back
	 * to it.
	 */
	public void restartPlay(String url, boolean hasStarted) {
		if(hasStarted) {
			Log.d("VideoView", "[restartPlay] isContinue:"+hasStarted);			
			restoreSeekTime(0);
			seekLocked = true;
		}
		stopPlay();
		play(url);
	}
	
	/**
	 * A positive pos is stored as is; otherwise the player's position is read, and if there is no
	 * player the previous seekTime stays. For example, pos 12500 gives seekTime 12500 and
	 * currentSeconds 12.
	 */
	public void restoreSeekTime(int pos) {
		Log.d("VideoView", "[restoreSeekTime] position:"+pos);
		if(restoreMode == 2) {
			if(pos > 0) {
				seekTime = pos;
			}else {
				if(player != null) {
					seekTime = player.playerGetCurrentPosition();
				}				
			}
			if(playerType == 1 && seekTime > 0) {
				seekCount++;
			}
		}
		currentSeconds = (int) (seekTime / 1000f);
	}

	/**
	 * Seeks once to the saved time and clears it, so currentSeconds ends at 0 after a seek; with
	 * nothing saved it only recomputes currentSeconds.
	 */
	final void recoverSeekTime() {
		Log.d("VideoView", "[recoverySeekTime] restartTmpseek:"+seekTime);
		if(restoreMode == 2 && player != null && seekTime != 0) {
			seekTo((long)seekTime);
			seekTime = 0;
			seekLocked = false;
			if(playerType == 1 && seekCount == 1) {
				seekCount++;
			}
		}
		currentSeconds = (int) (seekTime / 1000f);
	}


	@SuppressWarnings("static-access")
	private void startPlay(String url, boolean create) {
		// The same class-wide lock guards forceStop in stopPlay, so starting and stopping players
		// never overlap, even across instances.
		synchronized (VideoView.class) {
			this.url = url;
			// type 1 keeps the current player, once there is one
			if(playerType != 1 || player == null) {
				// Type 3 builds the BJN player; any other type builds the local streaming player.
				if(playerType == 3) {
					player = new BjnStreamingPlayer(url, 0, 0, 0, 0, 0, 0, null, null, false, false, false);
				}else {
					player = new LocalStreamingPlayer(url, 0, 0, 0, 0, 0, 0, null, null);
				}
			}
			player.setSurfaceCallback(this);
			if (listener != null) {
				listener.onUrlChanged(this.url);
			}
			
			if(create) {
				// Removing an existing surface also flags the video for readjustment.
				if(surfaceView != null) {
					detachSurfaceView();
				}
				attachSurfaceView();					
			}
			player.setStreamingPlayerCallBack(playerCallback);
			player.attachSurfaceView(surfaceView);
		
			// A surface that was just added has not been laid out, so its width and height read 0;
			// a nonzero fixed size on the surface takes priority.
			int w = surfaceView.getWidth();
			int h = surfaceView.getHeight();
			if(surfaceView.fixedWidth != 0 && surfaceView.fixedHeight != 0) {
				player.setViewSize(surfaceView.fixedWidth, surfaceView.fixedHeight);
			}else {
				player.setViewSize(w, h);				
			}

			player.play();
		}
	}

	/**
	 * Uses the longer screen side as the landscape width, whatever the current orientation. For
	 * example, a 1080x1920 screen gives a landscape box of 1920x1080 and a portrait box of 1080 by
	 * 1080*9/16 = 607.
	 */
	private void initLayout(int videoW, int videoH) {
		int width = ScreenUtils.getScreenWidth(context);
		int height = ScreenUtils.getScreenHeight(context);
		if(height > width) {
			int temp = ScreenUtils.getScreenWidth(context);
			width = height;
			height = temp;
		}
		// 获取默认screen下尺寸
		portraitParams = new LayoutParams(height, height*videoH / videoW);
		portraitParams.addRule(CENTER_IN_PARENT);
		portraitHeight = portraitParams.height;
		portraitWidth = portraitParams.width; 
		
		landscapeParams = new LayoutParams(width, height);
		landscapeParams.addRule(CENTER_IN_PARENT);
		
		landscapeHeight = landscapeParams.height;
		landscapeWidth = landscapeParams.width;
		Log.d("VideoView", "[initLayout][land] width:" + landscapeWidth
				+ ",height:" + landscapeHeight);
	}

	/**
	 * Turning it on sets FLAG_FULLSCREEN through the window attributes and adds
	 * FLAG_LAYOUT_NO_LIMITS; turning it off clears both flags.
	 */
	public void setFullScreenFlag(Activity activity, boolean on) {
		if (on) {
			WindowManager.LayoutParams attrs = activity
					.getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attrs = activity
					.getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Requires a player; a reported size of 0 or less falls back to 16:9 before the surface is
	 * fitted.
	 */
	public void adjustVideo() {
		videoWidth = (int) player.GetActualVideoWidth();
		videoHeight = (int) player.GetActualVideoHeight();

		if (videoHeight <= 0 || videoWidth <= 0) {
			videoWidth = 16;
			videoHeight = 9;
		}
		Log.d("VideoView", "[adjustVideo] adjustVideoWidth:" + videoWidth
				+ ",adjustVideoHeight:" + videoHeight);
		resizeView();
		needsAdjust = false;
		Log.d("VideoView", "[adjustVideo] resize View ok!!");
	}

	/**
	 * Fits the video into the current orientation's box: it shrinks to the width, then to the
	 * height, then scales up to the full width and caps at the height again. For example, a
	 * 1280x720 video in a 1080x607 box becomes 1080x607, since 720*1080/1280 = 607 in integer
	 * division.
	 */
	private void resizeView() {
		int layoutWidth, layoutHeight;
		if (!ScreenUtils.isLandscape(context)) {
			layoutWidth = portraitWidth;
			layoutHeight = portraitHeight;
		} else {
			layoutWidth = landscapeWidth;
			System.out.println(layoutWidth);
			layoutHeight = landscapeHeight;
			System.out.println(layoutHeight);
		}
		if (videoWidth > layoutWidth) {
			videoHeight = videoHeight * layoutWidth / videoWidth;
			videoWidth = layoutWidth;
		}
		if (videoHeight > layoutHeight) {
			videoWidth = videoWidth * layoutHeight / videoHeight;
			videoHeight = layoutHeight;
		}
		if (videoWidth < layoutWidth) {
			videoHeight = videoHeight * layoutWidth / videoWidth;
			videoWidth = layoutWidth;
			if (videoHeight > layoutHeight) {
				videoWidth = videoWidth * layoutHeight / videoHeight;
				videoHeight = layoutHeight;
			}
		}
		LayoutParams lp = new LayoutParams(videoWidth,
				videoHeight);
		lp.addRule(CENTER_IN_PARENT);
		surfaceView.setLayoutParams(lp);
		surfaceView.setFixedSize(videoWidth, videoHeight);
		Log.d("VideoView", "[adjustVideo] ok width:" + videoWidth + ",height:"
				+ videoHeight);
	}

	/**
	 * Derives the width from the box height and the video's aspect ratio, and falls back to the
	 * box width when that is too wide. With no video size yet, the box is used as is.
	 */
	private void changePortraitSize() {
		int tempW = portraitWidth;
		int tempH = portraitHeight;
		int adjustVideoWidth = videoWidth;
		int adjustVideoHeight = videoHeight;
		Log.d("VideoView", "[changeOrientation][portrait][before] lp.width"
				+ tempW + ",lp.height:" + tempH);

		if (adjustVideoWidth > 0 && adjustVideoHeight > 0) {
			tempW = tempH * adjustVideoWidth / adjustVideoHeight;
			if (tempW > portraitWidth) {
				tempH = adjustVideoHeight * portraitWidth / adjustVideoWidth;
				tempW = portraitWidth;
			}
			Log.d("VideoView", "[changeOrientation][portrait][after] lp.width"
					+ tempW + ",lp.height:" + tempH);
		}
		LayoutParams vparams = new LayoutParams(tempW, tempH);
		vparams.addRule(CENTER_IN_PARENT);
		if(surfaceView != null) {
			surfaceView.setLayoutParams(vparams);
			surfaceView.requestLayout();
		}
		Log.d("VideoView", "[changeViewSize][onclick]");
	}
	
	
	/**
	 * Both are set by setAdContainer; the orientation switches put them on the parent container.
	 */
	private LayoutParams fullScreenParams,originalParams;
	/**
	 * Works like the portrait version, but when the result fills the whole landscape width, 20 is
	 * taken off the width. For example, a 1920x1080 box with a 1920x1080 video gives 1920, trimmed
	 * to 1900.
	 */
	private void changeLandSize() {
		int tempW = landscapeWidth;
		int tempH = landscapeHeight;
		int adjustVideoWidth = videoWidth;
		int adjustVideoHeight = videoHeight;
		Log.d("VideoView", "[changeOrientation][land][before] lp.width"
				+ tempW + ",lp.height:" + tempH);

		if (adjustVideoWidth > 0 && adjustVideoHeight > 0) {

			tempW = tempH * adjustVideoWidth / adjustVideoHeight;
			if (tempW > landscapeWidth) {
				tempH = adjustVideoHeight * landscapeWidth / adjustVideoWidth;
				tempW = landscapeWidth;
			}
			Log.d("VideoView", "[changeOrientation][land][after] lp.width"
					+ tempW + ",lp.height:" + tempH);
			if(tempW == landscapeWidth) {
				tempW -= 20;
			}
		}
		
		LayoutParams vparams = new LayoutParams(tempW, tempH);
		vparams.addRule(CENTER_IN_PARENT);
		if(surfaceView != null) {
			surfaceView.setLayoutParams(vparams);
			surfaceView.requestLayout();
		}
		Log.d("VideoView", "[changeViewSize][onclick]" + " tempW:" + tempW
				+ ",tempH:" + tempH);
	}

	/**
	 * Each call adds a new surface; startPlay detaches any previous one before calling this.
	 */
	public void attachSurfaceView() {
		surfaceView = new BaseSurfaceView(context);
		LayoutParams vparam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		vparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		Log.d("VideoView", "[videoView] ====attachSurfaceView addr:"
				+ surfaceView);
		surfaceContainer.addView(surfaceView, vparam);
		Log.d("VideoView", "[videoView] ====attachSurfaceView add ok!");
	}

	/**
	 * Nulling the reference lets startPlay's check see that no surface is attached.
	 */
	public void detachSurfaceView() {
		Log.d("VideoView", "[videoView] detattachSurfaceView====" + " addr:"
				+ surfaceView);
		surfaceContainer.removeView(surfaceView);
		surfaceView = null;
		needsAdjust = true;
	}

	/**
	 * The direction follows the current orientation: portrait enters landscape full screen and
	 * calls the listener's onPause, and landscape returns to portrait and calls onResume. The
	 * parent container is resized only when setAdContainer has run.
	 */
	@SuppressWarnings("deprecation")
	public void toggleFullScreen() {
		if(!ScreenUtils.isLandscape(context)) {
			if(listener != null) {
				listener.onPause();
			}
			setFullScreenFlag((Activity)context, true);
			if(parentContainer != null) {
				parentContainer.setLayoutParams(fullScreenParams);
			}
			changeLandSize();
			setLayoutParams(landscapeParams);
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
			if(listener != null) {
				listener.onResume();
			}
			setFullScreenFlag((Activity)context, false);
			if(parentContainer != null) {
				parentContainer.setLayoutParams(originalParams);				
			}
			changePortraitSize();
			setLayoutParams(new LayoutParams(portraitWidth, portraitHeight));
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Like toggleFullScreen, but the target comes from the argument; entering landscape here sets
	 * neither the full-screen window flag nor a requested orientation.
	 */
	public void switchOrientation(int orientation) {
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if(listener != null) {
				listener.onPause();
			}
			if(parentContainer != null) {
				parentContainer.setLayoutParams(fullScreenParams);
			}
			changeLandSize();
			setLayoutParams(landscapeParams);
		}else {
			if(listener != null) {
				listener.onResume();
			}
			setFullScreenFlag((Activity)context, false);
			if(parentContainer != null) {
				parentContainer.setLayoutParams(originalParams);				
			}
			changePortraitSize();
			setLayoutParams(new LayoutParams(portraitWidth, portraitHeight));
			((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Last known position in ms, kept for player type 3 by pause and stopPlay.
	 */
	private int lastPosition;
	/**
	 * 停止播放
	 * 
	 */
	public int stopPlay() {
		// Returns the player's position from before the stop, falling back to lastPosition when
		// that is 0 or less. For example, a player reporting 0 after 30000 was saved returns
		// 30000.
		int position;
		if(player != null) {
			position = (int) player.playerGetCurrentPosition();
			synchronized (VideoView.class) {
				player.forceStop();
			}
			wasPaused = true;
		} else {
			position = 0;
		}
		if(position <= 0) {
			position = lastPosition;
		}
		if(playerType == 3) {
			lastPosition = position;
		}
		Log.d("VideoView", "[stopPlay] last position:"+position);
		return position;
	}

	/**
	 * Checks only that a player exists, not whether it is playing.
	 */
	public void stopIfPlaying() {
		if(player != null) {
			stopPlay();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayback() {
		if(player != null) {			
			player.playerPause();
			wasPaused = true;
		}

	}

	/**
	 * 从暂停状态到 继续播放
	 */
	public void resume() {
		if(player != null) {
			player.playerResume();
		}
	}

	/**
	 * 获得当前播放位置，毫秒
	 */
	public int getCurrentPosition() {
		if (player != null) {
			return (int) player.playerGetCurrentPosition();
		} else {
			Log.e("VideoView", " get position,but player is null!!" );
		}
		return 0;
	}

	/**
	 * 获得总时长，毫秒
	 */
	public int getTotalDuration() {
		if (player != null) {
			return (int) player.playerGetTotalDuration();
		}
		return 0;
	}

	public void setEventCallback(AdPlayerListener callback) {
		this.eventCallback = callback;
	}

	/**
	 * seek 到指定位置，毫秒
	 */
	public void seekTo(long timeInMilliseconds) {
		if(player != null) {
			player.playerSeekToPosition(timeInMilliseconds);			
		}
	}

	public void setAdContainer(RelativeLayout parentContainer) {
		this.parentContainer = parentContainer;
		// Copies the container's current params so they can be restored when leaving full screen.
		// The listeners call this before every toggle; the full-screen params are not copied.
		if (parentContainer.getLayoutParams() != fullScreenParams) {
			this.originalParams = new LayoutParams(parentContainer.getLayoutParams());
		}
		// Rebuilt on every call, so the identity check above compares against the previous call's
		// instance, which is the one an earlier toggle put on the container.
		fullScreenParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}

	/**
	 * video加载消息
	 */
	Handler handler = new VideoViewHandler(this);

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initView attaches it.
	 */
	private View.OnClickListener clickListener = new VideoViewClickListener(this);

	/**
	 * Handed to each player in startPlay.
	 */
	private StreamingPlayerCallback playerCallback = new VideoViewPlayerCallback(this);
}

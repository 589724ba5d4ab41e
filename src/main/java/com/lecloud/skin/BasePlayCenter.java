/*
 * Builds the player screen from a layout and wires its buttons, seek bar, touch gestures, volume,
 * brightness and full-screen switch. Each startPlay releases any previous player, then creates a
 * new one whose status codes arrive through videoStatus and are forwarded to StatusHandler on the
 * main thread. That handler drives the loading view, the play button and the once-a-second
 * progressTask poll. changeState records playState and passes it on to the PlayerStateCallback.
 * stopPlayer empties the handler's queue, so nothing from an old player is handled afterwards.
 */
package com.lecloud.skin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldanex.player.BjnStreamingPlayer;
import com.lecloud.skin.util.DeviceStatus;
import com.lecloud.skin.widget.LeCloudNoticeView;
import com.lecloud.skin.widget.NoticeViewListener;
import com.lecloud.skin.widget.OnVolumeChangeListener;
import com.lecloud.skin.widget.RightProgressPopup;
import com.lecloud.skin.widget.VerticalProgressPopup;
import com.lecloud.skin.widget.VerticalSeekBar;
import com.lecloud.skin.widget.VolumePopup;
import com.letv.player.BasePlayer;
import com.letv.player.BaseSurfaceView;
import com.letv.player.StreamingPlayerCallback;

/**
 * 播放器界面：画面、控制栏、音量和亮度、全屏切换、错误页面。取地址由子类完成，拿到地址后调用 startPlay。
 */
public abstract class BasePlayCenter implements StreamingPlayerCallback {

    protected final Context context;
    private final View playerView;
    private final BaseSurfaceView surfaceView;
    private final View controller;
    private final View loadingView;
    private final TextView titleView;
    private final TextView playButton;
    private final TextView positionView;
    private final TextView durationView;
    private final TextView fullButton;
    private final SeekBar seekBar;
    protected final TextView streamsButton;
    protected final View downloadButton;
    protected final LeCloudNoticeView noticeView;
    private final RightProgressPopup volumeProgress;
    private final VerticalProgressPopup brightnessProgress;
    private final AudioManager audioManager;
    /**
     * Main-looper handler carrying both status messages and progressTask; stopPlayer removes
     * everything queued on it.
     */
    private final Handler handler = new StatusHandler();

    private BasePlayer player;
    private String playUrl;
    /** 0 未开始，其余同 PlayerStateCallback */
    private int playState;
    /** 开播后跳到的位置，秒 */
    private long startPosition;
    /** 地址已取到，等点击播放 */
    private boolean ready;
    private boolean fullScreen;
    /**
     * The parent, child index and layout params from before full screen, so leaving full screen
     * puts the view back where it was.
     */
    private ViewGroup halfParent;
    private int halfIndex;
    private ViewGroup.LayoutParams halfParams;
    private OnClickCallback onClickCallback;
    private PlayerStateCallback playerStateCallback;

    /**
     * showController false hides both the control bar and the title. The download button starts
     * hidden whatever the flag, and subclasses can show it through the protected field.
     */
    public BasePlayCenter(Context context, boolean showController) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        playerView = LayoutInflater.from(context).inflate(R.layout.letv_skin_player_layout, null);
        surfaceView = (BaseSurfaceView) playerView.findViewById(R.id.letv_skin_surface);
        controller = playerView.findViewById(R.id.letv_skin_controller);
        loadingView = playerView.findViewById(R.id.letv_skin_loading);
        titleView = (TextView) playerView.findViewById(R.id.letv_skin_title);
        playButton = (TextView) playerView.findViewById(R.id.letv_skin_play);
        positionView = (TextView) playerView.findViewById(R.id.letv_skin_position);
        durationView = (TextView) playerView.findViewById(R.id.letv_skin_duration);
        fullButton = (TextView) playerView.findViewById(R.id.letv_skin_full);
        seekBar = (SeekBar) playerView.findViewById(R.id.letv_skin_seekbar);
        streamsButton = (TextView) playerView.findViewById(R.id.letv_skin_streams);
        downloadButton = playerView.findViewById(R.id.letv_skin_download);
        noticeView = (LeCloudNoticeView) playerView.findViewById(R.id.letv_skin_notice);
        volumeProgress = new RightProgressPopup(context);
        brightnessProgress = new VerticalProgressPopup(context);
        if (!showController) {
            controller.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
        downloadButton.setVisibility(View.GONE);
        initListeners();
    }

    private void initListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in this order: a pending ready start wins, then pause resumes, play
                // pauses, and after a stop the last URL restarts from the beginning. In state 0 or
                // error, a click does nothing.
                if (ready) {
                    ready = false;
                    startReady();
                } else if (playState == PlayerStateCallback.PLAYER_VIDEO_PAUSE) {
                    resumeVideo();
                } else if (playState == PlayerStateCallback.PLAYER_VIDEO_PLAY || playState == PlayerStateCallback.PLAYER_VIDEO_RESUME) {
                    pauseVideo();
                } else if (playState == PlayerStateCallback.PLAYER_STOP && playUrl != null) {
                    startPlay(playUrl);
                }
            }
        });
        fullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen();
            }
        });
        playerView.findViewById(R.id.letv_skin_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is one shared instance, so each click replaces its listener. Only
                // changes the user makes reach setVolume.
                VolumePopup volumePopup = VolumePopup.getInstance(context);
                volumePopup.setSeekBarListener(new OnVolumeChangeListener() {
                    @Override
                    public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            setVolume(progress);
                        }
                    }
                });
                volumePopup.show(v, getVolume());
            }
        });
        streamsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStreams(v);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the label here; progressTask sets the bar and the label
                // itself.
                if (fromUser) {
                    positionView.setText(DeviceStatus.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling pauses during a drag so the once-a-second update does not pull the thumb
                // back.
                handler.removeCallbacks(progressTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    // Bar values are seconds, because progressTask sets max and progress from the
                    // player's duration and position. Polling resumes a second after the seek.
                    player.playerSeekToPosition(seekBar.getProgress());
                }
                handler.postDelayed(progressTask, 1000);
            }
        });
        noticeView.setListener(new NoticeViewListener() {
            @Override
            public void onRetry() {
                retry();
            }
        });
        // 左半边上下滑动调亮度，右半边调音量，单击显示或隐藏控制栏
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here lets the detector go on to report taps and scrolls for this
                // touch.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                controller.setVisibility(controller.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Mostly horizontal moves are ignored, and a zero height would divide by zero
                // below.
                if (e1 == null || Math.abs(distanceY) < Math.abs(distanceX) || playerView.getHeight() == 0) {
                    return false;
                }
                // distanceY is positive when the finger moves up and becomes percent of the view
                // height. Example: height 600 and a 30 px move up give delta 5. Moves under 6 px
                // per event give 0 there, because of integer division.
                int delta = (int) (distanceY * 100 / playerView.getHeight());
                // On the right half, setVolume clamps the value; on the left, brightness is
                // clamped here before it is set.
                if (e1.getX() > playerView.getWidth() / 2) {
                    setVolume(getVolume() + delta);
                    volumeProgress.setProgress(getVolume());
                    if (!volumeProgress.isShowing()) {
                        volumeProgress.show(BasePlayCenter.this);
                    }
                } else {
                    int brightness = Math.max(0, Math.min(100, getBrightness() + delta));
                    setBrightness(brightness);
                    brightnessProgress.setProgress(brightness);
                    if (!brightnessProgress.isShowing()) {
                        brightnessProgress.show(BasePlayCenter.this);
                    }
                }
                return true;
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The volume and brightness popups stay up only while the finger is down.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    volumeProgress.dismiss();
                    brightnessProgress.dismiss();
                }
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    public View getPlayerView() {
        return playerView;
    }

    public void setOnClickCallback(OnClickCallback callback) {
        onClickCallback = callback;
    }

    public void setPlayerStateCallback(PlayerStateCallback callback) {
        playerStateCallback = callback;
    }

    protected void setTitle(String title) {
        titleView.setText(title);
    }

    /** 清晰度按钮 */
    protected abstract void showStreams(View anchor);

    /** 下载按钮 */
    protected abstract void download();

    /** 错误页面的重试按钮 */
    protected abstract void retry();

    /** 不自动播放时，点击了播放 */
    protected abstract void startReady();

    /** 开始播放，duration 为时长（秒） */
    protected void onPlayStarted(long duration) {
    }

    /**
     * 播放地址，position 为开播后跳到的秒数
     */
    protected void startPlay(String url, long position) {
        // Releasing the old player first drops its callback and queued messages and resets
        // playState and ready, so nothing from it reaches the new one.
        stopPlayer();
        noticeView.hide();
        loadingView.setVisibility(View.VISIBLE);
        playUrl = url;
        // Used once, on the start event (code 8), then reset to 0.
        startPosition = position;
        player = new BjnStreamingPlayer(url, 0, 0, 0, 0, 0, 0, Build.MANUFACTURER, Build.MODEL, false, false, false);
        // The callback is attached before play(), so codes sent from play() onward reach
        // videoStatus.
        player.setStreamingPlayerCallBack(this);
        player.attachSurfaceView(surfaceView);
        player.play();
    }

    protected void startPlay(String url) {
        startPlay(url, 0);
    }

    /**
     * 不自动播放：等用户点击播放
     */
    protected void showReady() {
        // Sets ready, so the next play click calls startReady instead of changing playback.
        loadingView.setVisibility(View.GONE);
        playButton.setText(R.string.letv_skin_play);
        ready = true;
    }

    protected void showLoading() {
        noticeView.hide();
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示错误页面并回调错误状态
     */
    protected void showError(int code) {
        // The player is released before the notice shows, and the code goes to the state callback
        // as its extra.
        stopPlayer();
        loadingView.setVisibility(View.GONE);
        noticeView.showError(code);
        changeState(PlayerStateCallback.PLAYER_ERROR, code);
    }

    /**
     * 放掉播放器，不回调状态
     */
    protected void stopPlayer() {
        // Clearing the callback before forceStop keeps statuses produced during the stop from
        // being delivered. playState goes back to 0 without any state callback.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.setStreamingPlayerCallBack(null);
            player.forceStop();
            player = null;
        }
        playState = 0;
        ready = false;
    }

    public void pauseVideo() {
        // Acts only while playing or resumed, and polling stops while paused.
        if (player != null && (playState == PlayerStateCallback.PLAYER_VIDEO_PLAY || playState == PlayerStateCallback.PLAYER_VIDEO_RESUME)) {
            player.playerPause();
            handler.removeCallbacks(progressTask);
            playButton.setText(R.string.letv_skin_play);
            changeState(PlayerStateCallback.PLAYER_VIDEO_PAUSE);
        }
    }

    public void resumeVideo() {
        if (player != null && playState == PlayerStateCallback.PLAYER_VIDEO_PAUSE) {
            player.playerResume();
            // Polling restarts at once rather than a second later.
            handler.post(progressTask);
            playButton.setText(R.string.letv_skin_pause);
            changeState(PlayerStateCallback.PLAYER_VIDEO_RESUME);
        }
    }

    public void destroyVideo() {
        // PLAYER_STOP is reported only if a player existed, so repeated calls report it once.
        boolean playing = player != null;
        stopPlayer();
        volumeProgress.dismiss();
        brightnessProgress.dismiss();
        VolumePopup.getInstance(context).dismiss();
        if (playing) {
            changeState(PlayerStateCallback.PLAYER_STOP);
        }
    }

    public int getCurrentPlayState() {
        return playState;
    }

    /**
     * @return 当前播放位置，秒
     */
    public long getCurrentPosition() {
        return player == null ? 0 : (long) player.playerGetCurrentPosition();
    }

    /**
     * 全屏时播放器铺满窗口并横屏，半屏时回到原来的位置
     */
    private void toggleFullScreen() {
        // An Activity is needed for its window and content root; with any other context, nothing
        // happens.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (!fullScreen) {
            // Entering full screen moves the view itself into the content root at full size, with
            // the window full screen and landscape. Leaving puts it back at the saved index with
            // the saved params, in portrait.
            halfParent = (ViewGroup) playerView.getParent();
            halfIndex = halfParent.indexOfChild(playerView);
            halfParams = playerView.getLayoutParams();
            halfParent.removeView(playerView);
            content.addView(playerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullButton.setText(R.string.letv_skin_half);
        } else {
            content.removeView(playerView);
            halfParent.addView(playerView, halfIndex, halfParams);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullButton.setText(R.string.letv_skin_full);
        }
        fullScreen = !fullScreen;
        if (onClickCallback != null) {
            // The click callback gets 0 on entering full screen and 1 on leaving it.
            onClickCallback.onClick(fullScreen ? 0 : 1);
        }
    }

    /**
     * @return 音量，0-100
     */
    private int getVolume() {
        // Stream volume scaled to 0-100: max 15 and current 7 give 46. A max of 0 gives 0 instead
        // of dividing by zero.
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max == 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    /**
     * @param volume 0-100
     */
    private void setVolume(int volume) {
        // Clamped to 0-100, then scaled back and rounded: 46 with max 15 gives round(6.9) = 7, the
        // same step getVolume started from.
        volume = Math.max(0, Math.min(100, volume));
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max / 100f), 0);
    }

    private int getBrightness() {
        if (!(context instanceof Activity)) {
            return 50;
        }
        float brightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
        // A negative screenBrightness means the window sets no brightness of its own, so 50 is
        // used as the starting point; contexts that are not an Activity also give 50.
        return brightness < 0 ? 50 : (int) (brightness * 100);
    }

    private void setBrightness(int brightness) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            // Percent becomes the window's 0.0-1.0 fraction (40 gives 0.4), and it applies only to
            // this window.
            params.screenBrightness = brightness / 100f;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    private void changeState(int state, Object... extra) {
        // The state is stored before the callback, so getCurrentPlayState already returns it
        // inside the callback.
        playState = state;
        if (playerStateCallback != null) {
            playerStateCallback.onStateChange(state, extra);
        }
    }

    /**
     * 播放器状态码，可能来自播放器的线程，转到主线程处理
     */
    @Override
    public void videoStatus(int code, int arg1, int arg2) {
        // Code and both ints travel to the main thread as what, arg1 and arg2.
        handler.obtainMessage(code, arg1, arg2).sendToTarget();
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            // The bar max follows the duration on every tick. The task reposts itself each second
            // until it is removed or no player is held.
            int duration = (int) player.playerGetTotalDuration();
            int position = (int) player.playerGetCurrentPosition();
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            positionView.setText(DeviceStatus.formatDuration(position));
            durationView.setText(DeviceStatus.formatDuration(duration));
            handler.postDelayed(this, 1000);
        }
    };

    private class StatusHandler extends Handler {

        /**
         * Bound to the main looper, so codes sent from the player's thread are handled where views
         * can be changed.
         */
        StatusHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes arriving after the player was released are ignored.
            if (player == null) {
                return;
            }
            switch (msg.what) {
            case 2: // 缓冲开始
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 3: // 缓冲结束
                loadingView.setVisibility(View.GONE);
                break;
            case 8: // 开始播放
                loadingView.setVisibility(View.GONE);
                // Seeks once to the requested start, then resets it so later start events do not
                // seek again.
                if (startPosition > 0) {
                    player.playerSeekToPosition(startPosition);
                    startPosition = 0;
                }
                playButton.setText(R.string.letv_skin_pause);
                handler.post(progressTask);
                // onPlayStarted runs before PLAYER_VIDEO_PLAY is reported.
                onPlayStarted(player.playerGetTotalDuration());
                changeState(PlayerStateCallback.PLAYER_VIDEO_PLAY);
                break;
            case 18: // 播放完成
                // The player is kept after completion, so the play button's stop branch restarts
                // the same URL through startPlay.
                handler.removeCallbacks(progressTask);
                playButton.setText(R.string.letv_skin_play);
                changeState(PlayerStateCallback.PLAYER_STOP);
                break;
            case -1:
                // A code of -1 releases the player and shows the error page.
                showError(-1);
                break;
            default:
                break;
            }
        }
    }
}

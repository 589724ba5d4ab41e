/*
 * Hosts ad playback: an ad VideoView, a countdown view and control icons, all wired to helper
 * listener objects that each receive this view. play hands the container to the video view and
 * marks playback started. A countdown task posted on the view's message queue refreshes the timer
 * view and listener from totalDuration on each tick, then posts itself again. pause and resume
 * stop and restart both the video and that task and report to the status manager if one is set.
 * The remaining seconds shown are also used to work out which ad in adList is current.
 */
package com.letv.admodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.letv.util.ResourceUtils;
import com.letv.util.ScreenUtils;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.sdk.utils.IPlayerStatusDelegate;
import com.lecloud.ad.model.AdItem;
import com.lecloud.ad.model.AdPlayerCallback;

import java.util.ArrayList;

public class AdView extends RelativeLayout {

	public ArrayList<AdItem> adList;
	public int totalDuration;

	/**
	 * Read by getCurrentAdPosition to sum the lengths of the ads before the current one.
	 */
	public int currentIndex = 0;

	Handler handler = new AdMessageHandler(this);

	
	protected AdTimerView timerView;

	public RelativeLayout floatingBottom;
	public ImageView pipFullSelector;
	public ImageView halfFullSelector;
	public ImageView soundOnIcon;
	public ImageView soundOffIcon;
	public ImageView backIcon;
	public Button clickButton;

	public VideoView videoView;

    protected AdListener adListener;
	public String adUrl;
	boolean playing = false;
	boolean needsResume;
	public IPlayerStatusDelegate playerStatusDelegate;
	AdStatusManager statusManager;
	int savedVolume;
	private AudioManager audioManager;
	Context context;
	AdTimerInterface timerListener;

	protected PlaybackListener videoViewListener = new AdPlaybackListener(this);

	AdPlayerListener adPlayerListener = new AdEventCallback(this);
	
	Runnable timerTask = new AdProgressTask(this);

	private boolean finished = false;

	// whether the activity is paused
	boolean paused = false;

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AdView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutId(context, "letv_ad_layout"), this);
		videoView = (VideoView) findViewById(ResourceUtils.getViewId(context,
				"ad_play_view"));
		timerView = (AdTimerView) findViewById(ResourceUtils.getViewId(context, "ad_timer_view"));
		floatingBottom = (RelativeLayout) findViewById(ResourceUtils.getViewId(context,
				"rl_ad_floating_bottom"));

		pipFullSelector = (ImageView) findViewById(ResourceUtils.getViewId(context,
				"iv_ad_pip_full_seletor"));
		halfFullSelector = (ImageView) findViewById(ResourceUtils.getViewId(context,
				"iv_ad_full_half_seletor"));
		soundOnIcon = (ImageView) findViewById(ResourceUtils.getViewId(context,
				"iv_play_has_sound"));
		soundOffIcon = (ImageView) findViewById(ResourceUtils.getViewId(context,
				"iv_play_no_sound"));
		backIcon = (ImageView) findViewById(ResourceUtils.getViewId(context, "iv_back"));
		clickButton = (Button) findViewById(ResourceUtils.getViewId(context, "btn_click_ad"));

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Must come after every findViewById above, since it dereferences those views.
		bindListeners();
		
	}
	
	
	public void play(){
		if(videoView == null){
			return;
		}
		playing = true;
		videoView.setAdContainer(this);
		videoView.toggleFullScreen();
	}

	private void bindListeners() {
		videoView.setPlayerType(3);
		videoView.setPlaybackListener(videoViewListener);
		videoView.setOnClickListener(new VideoClickListener(this));
		videoView.setEventCallback(adPlayerListener);

		pipFullSelector.setOnClickListener(new AdCollapseListener(this));

		halfFullSelector.setOnClickListener(new AdExpandListener(this));

		soundOnIcon.setOnClickListener(new AdPauseClickListener(this));

		soundOffIcon.setOnClickListener(new AdResumeClickListener(this));

		clickButton.setOnClickListener(new AdClickListener(this));
		
		backIcon.setOnClickListener(new BackOrExpandListener(this));
	}

	public void handleClick() {
		if (adList == null){
			return;
		}
		// The list is walked from the last ad backward, subtracting each length from the remaining
		// time. With ads of 15 and 30 and 20 seconds left, 20-30 is at most 0, so the last ad is
		// chosen. With 40 left, 40-30=10 and then 10-15 is at most 0, so the first ad is chosen.
		// Once an ad matches, the method returns even if that ad has no click URL.
		int remainingDuration = timerView.getDuration();

		// 点击广告打开activity
		for (int i = adList.size(); i > 0; i--) {
			remainingDuration -= adList.get(i - 1).duration;

			if (remainingDuration <= 0) {
				// 广告还可以点击就做点击点击
				String clickUrl  = adList.get(i-1).getClickUrl();
				if(!TextUtils.isEmpty(clickUrl) && adList.get(i-1).adElement != null){
					// Click show type 2 opens the in-app web page; any other type hands the URL to
					// whatever app handles ACTION_VIEW.
					if(adList.get(i-1).adElement.clickShowType == 2){
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("title", "广告");
						intent.putExtra("url", clickUrl);
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(clickUrl));
						context.startActivity(intent);
					}
					//告诉状态机，广告被点击啦
					if(statusManager != null){
						statusManager.onAdClicked();
					}
				}
				return;
			}
		}
	}

    /**
     * The timer view and listener get totalDuration itself, so the displayed value changes only if
     * something else updates that field between ticks.
     */
    public void onTimerTick() {
        timerView.setRemainingSeconds(totalDuration);
		if (timerListener != null) {
			timerListener.adTimer(totalDuration);
		}
        scheduleTimer();
    }

	public void pause() {
		if (videoView != null) {
			videoView.pausePlayback();
		}
		pauseTimer();
		paused = true;
	}

	public void resume() {
		if (!paused){
			return;
		}
		if (videoView != null) {
			videoView.resume();
		}
		resumeTimer();
		paused = false;
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}


	protected void onAdFinished() {
		finished = true;
		if (adListener != null) {
			// Event code 1 is sent to the listener once the ads are reported finished.
			adListener.onAdEvent(1);
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public void setVolume(int value) {
		if (audioManager == null){
			return;
		}
		// Values outside 0-100 are ignored. Otherwise the percentage is scaled to the stream
		// range, so 50 with a maximum of 15 gives 7.
		if (value < 0 || value > 100){
			return;
		}

		int maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value * maxValue / 100, 0);

	}

	public int getVolume() {
		if (audioManager == null){
			return 0;
		}

		int maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// This is the inverse scaling, with truncation: level 7 of 15 reads back as 46.
		return currentValue * 100 / maxValue;
	}

	public void setPlayerCallback(AdPlayerCallback callback) {
	}

	public void scheduleTimer() {
		post(timerTask);
	}

	public void resumeTimer() {
		// Removing the task first keeps repeated resumes from queuing it twice.
		removeCallbacks(timerTask);
		post(timerTask);
		if(statusManager != null){
			statusManager.onAdResumed();
		}
		// needsResume was recorded at pause time, so an ad paused in landscape goes back to
		// landscape.
		if (needsResume) {
			videoView.switchOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public void pauseTimer() {
		needsResume = ScreenUtils.isLandscape(context);
		removeCallbacks(timerTask);
		if(statusManager != null){
			statusManager.onAdPaused();
		}
	}

	public void stopTimer() {
		// Same as pauseTimer, except that the status manager is not told.
		needsResume = ScreenUtils.isLandscape(context);
		removeCallbacks(timerTask);
	}
	
	/**
	 * Uses the same backward walk as handleClick, and returns 0 when the remaining time is longer
	 * than all the ads together. adList must be non-null.
	 */
	final int getCurrentAdIndex() {
        int remainingDuration = timerView.getDuration();

        // find the current index of ad
        for (int i = adList.size(); i > 0; i--) {
            remainingDuration -= adList.get(i - 1).duration;
            if (remainingDuration <= 0) {
                return i - 1;
            }
        }

        return 0;
    }

	// playback position relative to the start of the current ad
	public int getCurrentAdPosition() {
		if (videoView != null) {
			int duration = 0;
			for (int i = 0; i < currentIndex; i++) {
				duration += adList.get(i).adElement.duration;
			}
			// Subtracts the summed adElement durations of the earlier ads from the player's
			// position.
			return videoView.getCurrentPosition() - duration;
		} else {
			return 0;
		}
	}
	
	public void setTimerListener(AdTimerInterface listener){
		timerListener = listener;
	}

}

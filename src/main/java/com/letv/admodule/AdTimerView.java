/*
 * Inflates a small overlay layout that shows the ad countdown as a label with a seconds value. It
 * keeps the last number written, so callers can read the remaining time back through getDuration.
 */
package com.letv.admodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.letv.util.ResourceUtils;

public class AdTimerView extends FrameLayout{

	private TextView durationText;
	private int duration;
	private int remainingSeconds;

	public AdTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AdTimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "letv_ad_timer_layout"), this);
		durationText = (TextView)this.findViewById(ResourceUtils.getViewId(context, "ad_play_duration"));
	}

	public int getDuration() {
		return duration;
	}

	public  void setDuration(int duration) {
		this.duration = duration;
		// Every update rewrites the whole label from the number, so no other text is kept.
		this.durationText.setText("广告   " + duration + "s");
	}
	
	/**
	 * This also overwrites duration, so getDuration returns the latest remaining seconds, and
	 * AdView relies on that to work out which ad is playing.
	 */
	public  void setRemainingSeconds(int remainingSeconds) {
		this.remainingSeconds = remainingSeconds;
		setDuration(remainingSeconds);
	}

}

/*
 * Wraps an inflated SeekBar as a sliding window over live playback time and drives it from a
 * one-second Timer started in the constructor. On each tick a SeekTickTask advances the shared
 * LivePlayerInfo's elapsed seconds and redraws the bar unless the user is dragging. A drag changes
 * the info's seekOffset by the distance moved and asks it to seek. setPlayerInfo has to come
 * before setPlayController, because ticks read playerInfo as soon as a controller is present.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lecloud.skin.R;
import com.braroto.sdk.play.control.PlayController;

import java.util.Timer;
import java.util.TimerTask;

public class LiveSeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private Timer timer = new Timer();
    private TimerTask timerTask = new SeekTickTask(this);
    private SeekBar seekBar;
    private int startProgress;
    /**
     * Volatile because the listener writes it on the UI thread and SeekTickTask reads it on the
     * Timer thread.
     */
    volatile boolean fromUser;
    PlayController playController;
    private long currentTime;
    private Context context;
    LivePlayerInfo playerInfo;

    public LiveSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveSeekBar(Context context) {
        this(context, null);
    }

    public LiveSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSeekBar();
        timer.schedule(timerTask, 0, 1000);
    }

    private void initSeekBar() {
        seekBar = (SeekBar)inflate(context, R.layout.live_seek_bar_view, null);
        // The range is 0 to 4799, and the thumb starts at 2399, near the middle.
        seekBar.setMax(3600 * 4 / 3 - 1);
        seekBar.setProgress(3600 * 2 / 3 - 1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(seekBar, params);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.fromUser = fromUser;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        startProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(fromUser) {
            // Example: with an offset of -100, a drag from 2000 to 1900 gives -200. A forward drag
            // of 300 would give +200 and is clamped to 0, so the offset never points past live.
            playerInfo.seekOffset = playerInfo.seekOffset + (seekBar.getProgress() - startProgress);
            if(playerInfo.seekOffset >= 0) {
                playerInfo.seekOffset = 0;
            }
            updateProgress(playerInfo.elapsedSeconds);
            playerInfo.seekTo(playerInfo.seekOffset);
        }

    }

    /**
     * 设置seekbar更新时的数据
     * 
     * @param playerInfo LivePlayerInfo
     */
    public void setPlayerInfo(LivePlayerInfo playerInfo) {
        if(playerInfo == null) {
            playerInfo = new DefaultLivePlayerInfo(this);
        }
        this.playerInfo = playerInfo;
        playerInfo.seekBars.add(seekBar);
    }

    /**
     * 设置PlayController
     * 
     * @param playController
     */
    public void setPlayController(PlayController playController) {
        this.playController = playController;
    }

    /**
     * update SeekBar progress 通过序列点差值来拖到播放位置
     * 
     * @param elapsedSeconds seconds, not used in the calculation
     */
    void updateProgress(long elapsedSeconds) {
        currentTime = playerInfo.getStartTime() + playerInfo.elapsedSeconds + playerInfo.seekOffset;
        int seconds = (int)(currentTime % 3600);
        // Only the position within the current hour is shown, shifted by 599. For example, a
        // current time of 7265 gives 65 and a progress of 664.
        seekBar.setProgress(seconds + (3600 / 6 - 1));
    }

}

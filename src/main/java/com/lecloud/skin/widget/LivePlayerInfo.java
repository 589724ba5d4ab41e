/*
 * Shared time-shift state. The volatile fields and the copy-on-write bar list allow reads from
 * other threads and iteration while bars change; subclasses supply the start time and the seek.
 */
package com.lecloud.skin.widget;

import android.widget.SeekBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 直播时移进度条的数据：开始时间、已播放秒数和相对直播点的偏移（秒，不大于0）。
 * 多个进度条可共用一份数据。
 */
public abstract class LivePlayerInfo {

    public volatile long seekOffset;
    public volatile long elapsedSeconds;
    public final List<SeekBar> seekBars = new CopyOnWriteArrayList<SeekBar>();

    /**
     * @return 开始时间，秒
     */
    public abstract long getStartTime();

    /**
     * 时移到直播点之前 offset 秒处（0 为直播点）
     */
    public abstract void seekTo(long offset);
}

/*
 * Fallback LivePlayerInfo: the start time is the clock at creation in whole seconds, and seekTo
 * goes to the owner bar's PlayController, doing nothing while that is null.
 */
package com.lecloud.skin.widget;

/**
 * 未设置数据时的默认实现：开始时间取创建时的时钟，时移交给进度条的 PlayController
 */
class DefaultLivePlayerInfo extends LivePlayerInfo {

    private final LiveSeekBar owner;
    private final long startTime;

    DefaultLivePlayerInfo(LiveSeekBar owner) {
        this.owner = owner;
        this.startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void seekTo(long offset) {
        if(owner.playController != null) {
            owner.playController.seekTimeShift(offset);
        }
    }
}

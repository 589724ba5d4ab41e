/*
 * Process-wide singleton that builds a tracker object and sends one event per trackEvent call on a
 * separate TrackSendThread. createTracker must run before trackEvent, which otherwise returns
 * without doing anything, and setChannel must run before createTracker to affect that tracker.
 */
package com.braroto.sdk.bi;

import android.content.Context;

import cn.com.iresearch.mvideotracker.a_2;

import com.lecloud.common.base.util.LeLog;

/**
 * IR统计
 */
public class IrTracker {
    private static IrTracker instance;
    private cn.com.iresearch.mvideotracker.c tracker;
    final Context context;
    private final String trackerId;
    private String channel;

    private IrTracker(Context context) {
        this.context = context;
        trackerId = a_2.a(context).a();
        a_2.a(context).a(trackerId);
    }

    /**
     * The first caller's context is kept; contexts passed by later calls are ignored.
     */
    public static IrTracker getInstance(Context context) {
        if(instance == null){
            instance = new IrTracker(context);
        }
        return instance;
    }

    public void setChannel(String channel){
        this.channel = channel;
    }

    public cn.com.iresearch.mvideotracker.c createTracker() {
        tracker = new cn.com.iresearch.mvideotracker.c();
        tracker.b(channel);
        tracker.a(a_2.a(context).b());
        tracker.c("sample");
        tracker.d("init");
        return tracker;
    }

    public void trackEvent(String action, long blockTime, long timeStamp){
        if(tracker == null) return;
        // Any action other than "end" keeps "A-0-0", so "play" and unknown actions share it.
        String num = "A-0-0";
        try{
            tracker.d(action);
            tracker.a(blockTime);
            tracker.b(timeStamp);
            if(action.equals("play")){
                num = "A-0-0";
            } else if(action.equals("end")){
                num = "B-0-0";
            }
            String result = cn.com.iresearch.mvideotracker.b.a(context, tracker, num);
            new TrackSendThread(this, result, action).start();
        } catch(Exception e){
            LeLog.e(LeLog.LeLogMode.KLogConsoleOnly, "IRTracker", "IR统计发送上报异常", e);
        }
    }
}

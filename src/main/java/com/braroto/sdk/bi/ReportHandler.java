/*
 * Handler tied to the main looper at construction, so whatever it runs executes on the UI thread.
 */
package com.braroto.sdk.bi;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程上的上报任务
 */
class ReportHandler extends Handler {
    final ReportManager manager;

    ReportHandler(ReportManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }
}

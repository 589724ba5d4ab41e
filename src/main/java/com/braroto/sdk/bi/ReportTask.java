/*
 * Timer task whose every run calls flushPendingReports, so the task's schedule sets how often
 * saved reports are retried.
 */
package com.braroto.sdk.bi;

import java.util.TimerTask;

/**
 * 上报定时任务：重发之前失败的上报
 */
class ReportTask extends TimerTask {
    final ReportManager manager;

    ReportTask(ReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.flushPendingReports();
    }
}

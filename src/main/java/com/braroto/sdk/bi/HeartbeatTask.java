/*
 * Timer task that calls the manager's sendHeartbeat on every run; the schedule it is given sets
 * the heartbeat spacing.
 */
package com.braroto.sdk.bi;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {
    final ReportManager manager;

    HeartbeatTask(ReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.sendHeartbeat();
    }
}

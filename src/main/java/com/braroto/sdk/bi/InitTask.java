/*
 * Runnable whose only work is calling startHeartbeat on the manager it was given.
 */
package com.braroto.sdk.bi;

/**
 * start() 之后的第一次上报：开始心跳
 */
class InitTask implements Runnable {
    final ReportManager manager;

    InitTask(ReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.startHeartbeat();
    }
}

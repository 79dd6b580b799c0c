/*
 * Runnable posted to the UI thread by ExecutionPollTask; it calls the detail screen's loadDetail.
 */
package com.jd.smart.activity.scene;

class PollRefreshRunnable implements Runnable {
    final ExecutionPollTask task;

    PollRefreshRunnable(ExecutionPollTask task) {
        this.task = task;
    }

    public void run() {
        this.task.owner.activity.loadDetail();
    }
}

/*
 * UI-thread Runnable posted by RetryPollTask that reloads the scene detail through loadDetail.
 */
package com.jd.smart.activity.scene;

class RetryRefreshRunnable implements Runnable {
    final RetryPollTask task;

    RetryRefreshRunnable(RetryPollTask task) {
        this.task = task;
    }

    public void run() {
        this.task.owner.activity.loadDetail();
    }
}

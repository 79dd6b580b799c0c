/*
 * Runs one snapshot poll on the UI thread; the refresh timer task it holds posts it there.
 */
package com.jd.smart.ctrler.video;

class RefreshTaskRunnable implements Runnable {
    RefreshTaskRunnable(RefreshTimerTask task) {
        this.task = task;
    }

    final RefreshTimerTask task;

    @Override
    public void run() {
        task.presenter.loadSnapshot();
    }
}

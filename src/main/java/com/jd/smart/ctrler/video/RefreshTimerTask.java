/*
 * Runs on the timer's background thread and passes each tick to the UI thread, where a
 * RefreshTaskRunnable calls loadSnapshot.
 */
package com.jd.smart.ctrler.video;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    RefreshTimerTask(VideoPlayerPresenter presenter) {
        this.presenter = presenter;
    }

    final VideoPlayerPresenter presenter;

    @Override
    public void run() {
        presenter.activity.runOnUiThread(new RefreshTaskRunnable(this));
    }
}

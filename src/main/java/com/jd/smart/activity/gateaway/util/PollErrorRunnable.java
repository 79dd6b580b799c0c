/*
 * Posted to the UI thread when a poll round throws; it reports onFinish to the callback.
 */
package com.jd.smart.activity.gateaway.util;

class PollErrorRunnable implements Runnable {

    final PollTask task;

    PollErrorRunnable(PollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onFinish();
    }
}

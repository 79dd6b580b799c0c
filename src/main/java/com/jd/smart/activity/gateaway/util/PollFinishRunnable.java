/*
 * UI-thread runnable that ends a normal poll round by calling the callback's onFinish.
 */
package com.jd.smart.activity.gateaway.util;

class PollFinishRunnable implements Runnable {

    final PollTask task;

    PollFinishRunnable(PollTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onFinish();
    }
}

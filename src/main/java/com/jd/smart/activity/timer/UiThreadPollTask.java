/*
 * Timer tick that posts a TaskPollRunnable to the task-list activity's UI thread, because a
 * TimerTask runs on the timer's own background thread.
 */
package com.jd.smart.activity.timer;

import java.util.TimerTask;

class UiThreadPollTask extends TimerTask {
    final TaskListActivity activity;

    UiThreadPollTask(TaskListActivity taskListActivity) {
        this.activity = taskListActivity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new TaskPollRunnable(this));
    }
}

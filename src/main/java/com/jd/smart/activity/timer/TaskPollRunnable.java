/*
 * Runs on the UI thread for each poll tick and reloads tasks unless the task list is scrolling,
 * then resets the paused flag it passed along.
 */
package com.jd.smart.activity.timer;

class TaskPollRunnable implements Runnable {
    final UiThreadPollTask timerTask;

    TaskPollRunnable(UiThreadPollTask uiThreadPollTask) {
        this.timerTask = uiThreadPollTask;
    }

    @Override
    public void run() {
        if (!(timerTask.activity.taskAdapter.isScrolling())) {
            timerTask.activity.loadTasks(timerTask.activity.paused);
            timerTask.activity.paused = false;
        }
    }
}

/*
 * Posted after a successful feed id write to bind the task's result and device model to the
 * account through the adapter.
 */
package com.jd.smart.adapter;

class WriteSuccessRunnable implements Runnable {
    final FeedidWriteTask task;

    WriteSuccessRunnable(FeedidWriteTask feedidWriteTask) {
        task = feedidWriteTask;
    }

    public void run() {
        task.owner.bindFeedToAccount(task.result, task.model);
    }
}

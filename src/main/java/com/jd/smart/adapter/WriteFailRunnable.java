/*
 * Posted after a rejected feed id write: shows the add-failed dialog, then hides loading through
 * the static hideLoading of JDBaseFragmentActivty.
 */
package com.jd.smart.adapter;

import com.jd.smart.JDBaseFragmentActivty;

class WriteFailRunnable implements Runnable {
    final FeedidWriteTask task;

    WriteFailRunnable(FeedidWriteTask feedidWriteTask) {
        task = feedidWriteTask;
    }

    public void run() {
        task.owner.showAddFailedDialog();
        JDBaseFragmentActivty.hideLoading(task.owner.activity);
    }
}

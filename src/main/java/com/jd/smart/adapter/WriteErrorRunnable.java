/*
 * Posted when a feed id write reply cannot be parsed: shows a short toast and hides the loading
 * indicator on the Step21Activity.
 */
package com.jd.smart.adapter;

import android.widget.Toast;

import com.jd.smart.activity.adddevice.Step21Activity;

class WriteErrorRunnable implements Runnable {
    final FeedidWriteTask task;

    WriteErrorRunnable(FeedidWriteTask feedidWriteTask) {
        task = feedidWriteTask;
    }

    public void run() {
        Toast.makeText(task.owner.activity, "", Toast.LENGTH_SHORT).show();
        ((Step21Activity) task.owner.activity).hideLoading(task.owner.activity);
    }
}

/*
 * Posted to the UI thread after a failed JDLink write: shows the adapter's add-failed dialog, then
 * hides the loading indicator on the Step21Activity.
 */
package com.jd.smart.adapter;

import com.jd.smart.activity.adddevice.Step21Activity;

class JDLinkFailRunnable implements Runnable {
    final JDLinkWriteTask task;

    JDLinkFailRunnable(JDLinkWriteTask jdlinkWriteTask) {
        task = jdlinkWriteTask;
    }

    public void run() {
        task.owner.showAddFailedDialog();
        ((Step21Activity) task.owner.activity).hideLoading(task.owner.activity);
    }
}

/*
 * Posted after a successful JDLink write to bind the task's feed result and scanned device to the
 * account through the adapter.
 */
package com.jd.smart.adapter;

class JDLinkSuccessRunnable implements Runnable {
    final JDLinkWriteTask task;

    JDLinkSuccessRunnable(JDLinkWriteTask jDLinkWriteTask) {
        task = jDLinkWriteTask;;
    }

    public void run() {
        task.owner.bindFeedToAccount(task.result, task.model);
    }
}

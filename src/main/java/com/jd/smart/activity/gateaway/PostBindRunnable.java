/*
 * Continues after a successful JDLink bind by calling batchActivate on the activity with the model
 * held by the posting BindSubDeviceRunnable.
 */
package com.jd.smart.activity.gateaway;

class PostBindRunnable implements Runnable {
    final BindSubDeviceRunnable task;

    PostBindRunnable(BindSubDeviceRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.batchActivate(task.model);
    }
}

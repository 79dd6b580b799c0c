/*
 * Runs on the UI thread after the feed id write succeeds and calls BindManager.bindDevice with the
 * activation result and device.
 */
package com.jd.smart.utils.bind;

final class WriteSuccessRunnable implements Runnable {
    final WriteFeedidTask task;

    WriteSuccessRunnable(WriteFeedidTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.host.bindDevice(task.result, task.model);
    }
}

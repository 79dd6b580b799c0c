/*
 * Posted to the UI thread after a scan round ends; reports onScanFinish.
 */
package com.jd.smart.jdlink.scan;

class ScanFinishPost implements Runnable{
    final ScanTimerTask task;

    ScanFinishPost(ScanTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.onScanFinish();
    }
}

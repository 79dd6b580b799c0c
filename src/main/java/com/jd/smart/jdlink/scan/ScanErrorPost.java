/*
 * Posted to the UI thread when a scan round throws; reports onScanFinish.
 */
package com.jd.smart.jdlink.scan;

class ScanErrorPost implements Runnable {
    final ScanTimerTask task;

    ScanErrorPost(ScanTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.onScanFinish();
    }
}

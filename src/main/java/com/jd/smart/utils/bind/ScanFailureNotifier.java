/*
 * DeviceScanTask posts this when a run throws; running it calls onStop on the task's listener.
 */
package com.jd.smart.utils.bind;

class ScanFailureNotifier implements Runnable {

    final DeviceScanTask outer;

    ScanFailureNotifier(DeviceScanTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.callback.onStop();
    }
}

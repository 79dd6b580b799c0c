/*
 * DeviceScanTask posts this at the end of a run to call onStop on its listener.
 */
package com.jd.smart.utils.bind;

class ScanFinishNotifier implements Runnable {
    final DeviceScanTask outer;

    ScanFinishNotifier(DeviceScanTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.callback.onStop();
    }

}

/*
 * Runs on the UI thread after WriteFeedidTask gives up: it tells the listener the bind failed and
 * hides the loading view.
 */
package com.jd.smart.utils.bind;

import com.jd.smart.JDBaseFragmentActivty;

/**
 * 写入失败处理
 */
final class WriteFailRunnable implements Runnable {
    final WriteFeedidTask task;

    WriteFailRunnable(WriteFeedidTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.host.listener != null) {
            task.host.listener.onDeviceBindFailed(task.model);
        }
        JDBaseFragmentActivty.hideLoading(task.host.activity);
    }
}

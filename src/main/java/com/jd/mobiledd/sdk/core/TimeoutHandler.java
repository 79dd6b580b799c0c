/*
 * Receives the delayed timeout Messages posted by NotificationService.scheduleTimeout and hands
 * their handling to OtherTaskExecutor.
 */
package com.jd.mobiledd.sdk.core;

import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.ThreadPool.OtherTaskExecutor;
import com.jd.mobiledd.sdk.utils.Logger2;

final class TimeoutHandler extends Handler {

    final NotificationService service;

    TimeoutHandler(NotificationService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger2.debug(NotificationService.TAG, "------ NotificationService()-> handleMessage()->msg.what:" + msg.what + " ------");
        // A copy is taken because the looper recycles msg once this method returns, while the
        // runnable reads it later.
        Message stickyMsg = Message.obtain(msg);
        //防止反复超时
        this.service.timeoutHandler.removeMessages(stickyMsg.what);

        OtherTaskExecutor.getInstance().execute(new TimeoutRunnable(this, stickyMsg));
    }
}

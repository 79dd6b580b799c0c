/*
 * Does the timeout work off the handler thread. Only a negative what, as scheduleTimeout always
 * produces, counts as a send timeout, and its obj is passed to processTimeout as the failed
 * packet.
 */
package com.jd.mobiledd.sdk.core;

import android.os.Message;

import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.utils.Logger2;

final class TimeoutRunnable implements Runnable {
    final TimeoutHandler handler;
    final Message message;

    TimeoutRunnable(TimeoutHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void run() {
        if (this.message.what < 0) {
            Logger2.debug(NotificationService.TAG, "NotificationService->NOTIFY_SEND_MSG_TIMEOUT_BASEVALUE_" + this.message.what);
            BaseUpMessage receivedPacket = (BaseUpMessage) this.message.obj;
            //发送超时了
            this.handler.service.processTimeout(receivedPacket);
        }
    }
}

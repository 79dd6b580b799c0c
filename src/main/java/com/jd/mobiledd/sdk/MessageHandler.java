/*
 * Handler that shows status-bar notifications on the looper it is given. Only messages with what
 * == 1 and a Notifier.NotificationInfo in obj are acted on; all others are silently ignored.
 */
package com.jd.mobiledd.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.mobiledd.sdk.core.Notifier;

/**
 * 消息处理handler
 *
 */
final class MessageHandler extends Handler {

    /**
     * 消息处理观察者
     */
    final MessageObserver observer;

    MessageHandler(MessageObserver observer, Looper looper) {
        super(looper);
        this.observer = observer;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            if (msg.obj != null) {
                // The cast assumes senders put a NotificationInfo in obj for what 1; any other
                // type throws ClassCastException.
                Notifier.NotificationInfo info = (Notifier.NotificationInfo) msg.obj;
                if (info != null) {
                    Notifier.getInstance().showNotification(info.title,
                            info.content, info.extra);
                }
            }
        }
    }

}

/*
 * Shows a dialog on the given activity when the server rejects a chat. It uses the server's text
 * when there is some, or a fixed notice otherwise.
 */
package com.jd.mobiledd.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.message.receive.TcpDownChatError;
import com.jd.mobiledd.sdk.utils.DialogUtils2;

/**
 * 聊天验证错误处理
 *
 */
final class ChatErrorTask implements Runnable {

    /**
     * 消息处理观察者
     */
    final MessageObserver observer;

    /**
     * 聊天验证错误消息
     */
    final TcpDownChatError error;

    /**
     * 当前界面
     */
    final Activity activity;

    ChatErrorTask(MessageObserver observer, TcpDownChatError error, Activity activity) {
        this.observer = observer;
        this.error = error;
        this.activity = activity;
    }


    @Override
    public final void run() {
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the fixed
        // notice; error.body itself must be non-null.
        if (!TextUtils.isEmpty(error.body.msgtext)) {
            DialogUtils2.showDialog(activity, error.body.msgtext);
        } else {
            DialogUtils2.showDialog(activity, "您的账户已在其它终端登录，请重新登录");
        }
    }
}

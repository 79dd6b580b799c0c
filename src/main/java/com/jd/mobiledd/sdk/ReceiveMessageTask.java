/*
 * Handles one incoming chat message. It first moves the conversation to the top of the chat list,
 * then checks whether this sender pin and mid are already stored. A new message is confirmed to
 * the server, converted, and stored unless the chat screen is in front. When the app is in the
 * background, it also plays sound and vibrates according to the settings, and asks the observer to
 * show a notification.
 */
package com.jd.mobiledd.sdk;

import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ChatMessageConverter;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpConfirm;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.utils.AppStateUtils;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.VibratorUtils;

import java.util.ArrayList;

/**
 * 收到消息处理
 *
 */
final class ReceiveMessageTask implements Runnable {

    /**
     * 消息处理观察者
     */
    final MessageObserver observer;

    /**
     * 消息
     */
    final BaseMessage message;

    ReceiveMessageTask(MessageObserver observer, BaseMessage message) {
        super();
        this.observer = observer;
        this.message = message;
    }

    //判断该消息是否已接收过
    //发送确认，提示并通知
    @Override
    public final void run() {
        // The conversation goes to the top of the chat list (ActivityChatList).
        TcpDownAnswer answer = (TcpDownAnswer) message;
        // This runs before the repeat check, so a duplicate still refreshes the conversation's
        // time.
        if (answer.body != null && answer.body.chatinfo != null) {
            LastMessage item = new LastMessage();
            item.venderId = answer.body.chatinfo.venderId;
            item.time = System.currentTimeMillis();
            LastMessageDao.getInst().replaceChatListItemWithoutAvatar(UserSession.getInstance().pin, item);
        }
        // A repeated message gets no second confirmation, storage or notification.
        boolean isRepeated = ChatMessageDao.getInst().IsRepeatedMsg(UserSession.getInstance().pin,
                message.from.pin, message.mid);
        if (!isRepeated) {
            // 发送确认
            try {
                // The returned instance is discarded; sendMessage is called statically below.
                ServiceManager.getInstance();
                BaseMessage req = message;
                // The confirmation carries one entry that echoes the sender's pin, the message id
                // and the sender's app, and is addressed to the sender. The session's aid and pin
                // are used as the source.
                TcpUpConfirm.Body b = new TcpUpConfirm.Body(req.from.pin, req.mid,
                        req.from.app);
                ArrayList<TcpUpConfirm.Body> blist = new ArrayList<TcpUpConfirm.Body>();
                blist.add(b);
                ServiceManager.sendMessage(
                        new TcpUpConfirm(MessageFactory.newMessageId(),
                                UserSession.getInstance().aid, UserSession
                                .getInstance().pin, req.from.pin, 0L, blist)
                );
            } catch (Exception e) {
                Logger2.warn(MessageObserver.TAG,
                        "MessageObserver() ->发送确认失败：" + e.toString());
                // When the confirmation cannot be sent, the message is neither stored nor
                // notified.
                return;
            }
            // 转换消息
            ChatMessage msgModel = ChatMessageConverter.convert(message);
            try {
                // Unless the chat page is in front to take it, it is kept here, unread: for the
                // notification's count, the chat list and the chat when it opens.
                if (!(AppStateUtils.getInstance().isForeground()
                        && AppStateUtils.getInstance().getCurrentActivity() instanceof ActivityChatting)) {
                    msgModel.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
                    ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, msgModel);
                }
                // Only the background state counts here. With the app in front but on another
                // screen, the message is saved but raises no sound, vibration or notification.
                if (!AppStateUtils.getInstance().isForeground()
                        && msgModel.msg_direction == EnumMessageDirection.RECEIVER) {

                    MessageSettings.getInstance();
                    // A mode value of 1 turns the sound on; the vibration mode below uses the same
                    // rule.
                    if (MessageSettings.getSoundMode() == 1) {
                        MessageSettings.getInstance().playSound();
                    }

                    MessageSettings.getInstance();
                    if (MessageSettings.getVibrationMode() == 1) {
                        VibratorUtils.vibrate(
                                JdImSdkWrapper
                                        .getContext().getApplicationContext());
                    }

                    observer.onHandleNotification(message);

                }
            } catch (Exception e) {
                // Failures in conversion, storage or alerts are logged only; the confirmation has
                // already been sent.
                Logger2.warn(MessageObserver.TAG,
                        "MessageObserver() ->转换聊天消息失败：" + e.toString());
            }
        }
    }
}

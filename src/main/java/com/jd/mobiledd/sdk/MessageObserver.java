/*
 * Broadcast receiver for the SDK's packet-receive and packet-send actions; packets arrive as a
 * Serializable under "jd_im_sdk_packet_key". Received packets of type BaseMessage are routed by
 * type to a task on the database executor, a service order, or kick-out handling, and every such
 * packet with a non-empty type is then posted to EventBus. Sent packets are only posted to
 * EventBus. onHandleNotification builds notification text from the message settings and the unread
 * count, and passes it as message 1 to a handler on the main looper.
 */
package com.jd.mobiledd.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatError;
import com.jd.mobiledd.sdk.message.receive.TcpDownFailure;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.utils.AppStateUtils;
import com.jd.mobiledd.sdk.utils.Logger2;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

/**
 * 监听数据刷新广播
 */
public class MessageObserver extends BroadcastReceiver {

    static final String    TAG = MessageObserver.class.getSimpleName();

    /**
     * Bound to the main looper, so notification messages are handled on the UI thread whichever
     * thread calls sendNotification.
     */
    public Handler         handler;

    public MessageObserver() {
        handler = new MessageHandler(this, Looper.getMainLooper());
    }

    /**
     * Wraps the info in message code 1 for the handler.
     */
    private void sendNotification(Notifier.NotificationInfo info) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = info;
        handler.sendMessage(msg);
    }


    /**
     * 处理notification的地方
     */
    protected void onHandleNotification(BaseMessage baseMsg) {
        // Returns unless the incoming-message mode is 1, or when the session pin has no unread
        // messages. In detail mode 1 the message is cast to TcpDownAnswer, so it must be of that
        // type there.
        MessageSettings.getInstance();
        int notificationMode = MessageSettings.getIncomingMessageMode();
        if (notificationMode != 1) {
            return;
        }
        MessageSettings.getInstance();
        int messageModeFlag = MessageSettings.getMessageDetailMode();
        int count = ChatMessageDao.getInst()
                .getUnreadChatMsgNumber(UserSession.getInstance().pin);
        if (messageModeFlag == 1) {// 显示消息摘要
            if (count <= 0) {
                return;
            }
            TcpDownAnswer downAnswerMessage = (TcpDownAnswer) baseMsg;
            LastMessage t = (LastMessage) JdImSdkWrapper.findChatListItem(downAnswerMessage.body.chatinfo.venderId);
            String message = downAnswerMessage.body.content;
            // Text keeps its content, and the five listed media types are replaced by a fixed
            // label. Any other type keeps its raw content.
            if ("text".equals(downAnswerMessage.body.type)) {
                // 文字类型，直接显示内容
            } else if ("image"
                    .equals(downAnswerMessage.body.type)) {
                message = "图片";
            } else if ("voice"
                    .equals(downAnswerMessage.body.type)) {
                message = "语音";
            } else if ("eva"
                    .equals(downAnswerMessage.body.type)) {
                message = "邀评";
            } else if ("link"
                    .equals(downAnswerMessage.body.type)) {
                message = "链接";
            } else if ("file"
                    .equals(downAnswerMessage.body.type)) {
                message = "文件";
            }

            Notifier.NotificationInfo info = new Notifier.NotificationInfo();
            // With a chat-list entry, the title is the vendor name, or the vendor id when the name
            // is empty, and the avatar goes into the time field. Without an entry a fixed title
            // and an empty time are used; both cases use category 1.
            if (t != null) {
                if (!TextUtils.isEmpty(t.venderName)) {
                    info.title = t.venderName;
                } else {
                    info.title = t.venderId;
                }
                info.content = message;
                info.time = t.avatar;
                info.category = 1;
                info.extra = baseMsg.datetime;
                sendNotification(info);
            } else {
                info.title = "京东客服";
                info.content = message;
                info.time = "";
                info.category = 1;
                info.extra = baseMsg.datetime;
                sendNotification(info);
            }

        } else { // 隐藏消息详情
            if (count <= 0) {
                return;
            }
            // 仅显示收到几条 。
            Notifier.NotificationInfo info = new Notifier.NotificationInfo();
            info.title = "京东客服";
            info.content = "收到" + count + "条新消息";
            info.time = "";
            info.category = 0;
            info.extra = baseMsg.datetime;
            sendNotification(info);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents without extras or without the packet key are ignored before the action is looked
        // at.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        if (intent.getExtras().getSerializable("jd_im_sdk_packet_key") == null) {
            return;
        }
        String action = intent.getAction();
        Logger2.debug(TAG, "MessageObserver() ->onReceive() >>> action is = " +
                action);
        if ("jd.im.sdk.packet.receive_aura".equals(action)) {
            Logger2.debug(TAG, "MessageObserver() ->onReceive() >>><<< " +
                    "ACTION_BROADCAST_PACKET_RECEIVE ");

            Serializable message = intent.getExtras().getSerializable("jd_im_sdk_packet_key");
            if (message instanceof BaseMessage) {
                BaseMessage baseMessage = (BaseMessage) message;

                Logger2.debug(TAG, "MessageObserver() ->onReceive() >>> message is =" + baseMessage.toString());

                if (!TextUtils.isEmpty(baseMessage.type)) {
                    Logger2.debug(TAG, "MessageObserver() ->.processPacket()..." + baseMessage.toString());
                    // Auth results are handled off the main thread by a task on the database
                    // executor.
                    if ("auth_result".equals(baseMessage.type)) {
                        Logger2.debug(TAG, "MessageObserver() ->onReceive() >>> m_auth = " + baseMessage);
                        DBTaskExecutor.getInstance().execute(new AuthMessageTask(this, baseMessage));
                    } else if (baseMessage.type.equals("chat_message") && (baseMessage instanceof TcpDownAnswer)
                            && (baseMessage.mid > 0L)) {
                        DBTaskExecutor.getInstance().execute(new ReceiveMessageTask(this, baseMessage));
                    } else if (baseMessage.type.equals("ack")) {
                    } else if (baseMessage.type.equals("chat_invite_evaluate")) {
                        DBTaskExecutor.getInstance().execute(new EvaluateAnswerTask(this, baseMessage));
                    } else if (baseMessage.type.equals("server_msg")) {
                        TcpDownChatError tcpDownChatError = (TcpDownChatError) baseMessage;
                        if (tcpDownChatError != null) {
                            Logger2.warn(TAG, "MessageObserver() ->onReceive(),服务返回ChatError失败的消息: " + tcpDownChatError);

                            // Code 5: in the foreground a ChatErrorTask runs on the current
                            // activity's UI thread; otherwise every activity is closed. Either way
                            // the SDK then quits through the kick-out path.
                            if (tcpDownChatError.body.code == 5) {
                                if (AppStateUtils.getInstance().isInForeground()) {
                                    Activity currentActivity = AppStateUtils.getInstance().getCurrentActivity();
                                    if (currentActivity != null) {
                                        currentActivity.runOnUiThread(new ChatErrorTask(this, tcpDownChatError, currentActivity));
                                    }
                                } else {
                                   AppStateUtils.getInstance().exitAll();
                                }
                                JdImSdkWrapper.quitForKickOut();
                            }
                        }
                    } else if (baseMessage.type.equals("failure")) {
                        TcpDownFailure tcpDownFailure = (TcpDownFailure) baseMessage;
                        // A failure with body code "111" sends order 3 to the service; other codes
                        // are only posted.
                        if (tcpDownFailure.body != null && tcpDownFailure.body.code.equals("111")) {
                            ServiceManager.getInstance();
                            ServiceManager.sendOrder(3);
                        }
                    } else if (baseMessage.type.equals("chat_message_result") || baseMessage.type.equals("chat_guide")) {
                        ServiceManager.getInstance();
                        ServiceManager.sendOrderMsgOut(baseMessage.id);
                    }
                    // Runs after the type handling for every BaseMessage with a non-empty type,
                    // unknown types included; posting errors are only printed.
                    try {
                        // 分发EventBus事件
                        EventBus.getDefault().post(baseMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Logger2.error(TAG, "MessageObserver() ->onReceive() >>> " +
                        "message is incorrect, message is = " + message.toString());
            }

        } else if ("jd.im.sdk.packet.send_aura".equals(action)) {
            Logger2.debug(TAG, "MessageObserver() ->onReceive() >>><<< " +
                    "ACTION_BROADCAST_PACKET_SEND ");
            // Read through the same extras key; the value must be a BaseUpMessage, or the cast
            // throws.
            BaseUpMessage message = (BaseUpMessage) intent.getSerializableExtra("jd_im_sdk_packet_key");
            if (message != null) {
                try {
                    // 分发EventBus事件
                    EventBus.getDefault().post(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

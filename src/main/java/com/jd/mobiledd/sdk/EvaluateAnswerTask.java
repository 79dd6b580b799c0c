/*
 * Turns an evaluation invitation from the server into a chat message and delivers it. A "eva"
 * answer is created from the invitation body through MessageFactory, converted to a ChatMessage,
 * and stored as sent and unread under the session pin. The answer object is then posted on the
 * default EventBus for subscribers.
 */
package com.jd.mobiledd.sdk;

import com.jd.mobiledd.sdk.db.ChatMessageConverter;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatInviteEvaluate;

import de.greenrobot.event.EventBus;

//评价回复
//转换消息，存储数据，发送事件

final class EvaluateAnswerTask implements Runnable {

    /**
     * 消息处理观察者
     */
    final MessageObserver observer;

    /**
     * 消息
     */
    final BaseMessage message;

    EvaluateAnswerTask(MessageObserver observer, BaseMessage message) {
        super();
        this.observer = observer;
        this.message = message;
    }


    @Override
    public final void run() {

        TcpDownChatInviteEvaluate evaluateRequest = (TcpDownChatInviteEvaluate) message;
        // The body's msg is passed for three of the factory's arguments. The cast assumes the
        // factory returns a TcpDownAnswer for type "eva".
        TcpDownAnswer answer = (TcpDownAnswer)
                MessageFactory.createMessage("eva",
                        evaluateRequest.body.msg,
                        evaluateRequest.body.msg,
                        evaluateRequest.body.msg,
                        evaluateRequest.body.venderId);
        // 转换消息
        ChatMessage msgModel = ChatMessageConverter.convert(answer);
        //发送成功
        msgModel.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
        // The message is stored as unread, the same as an incoming message the user has not yet
        // seen.
        msgModel.messageReadStatus = EnumMessageReadStatus.UNREAD;
        ChatMessageDao.getInst().saveChatMsg(UserSession
                .getInstance().pin, msgModel);

        //发送消息
        try {
            // Posting comes after the save, and a failure here is only printed, so the stored
            // message remains either way.
            EventBus.getDefault().post(answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

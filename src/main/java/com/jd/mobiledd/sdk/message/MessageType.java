package com.jd.mobiledd.sdk.message;

import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetHistory;
import com.jd.mobiledd.sdk.message.iep.receive.IepLinkPop;
import com.jd.mobiledd.sdk.message.iep.receive.IepRequestService;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownAskResult;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatError;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatEvaluateQuestion;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatInviteEvaluate;
import com.jd.mobiledd.sdk.message.receive.TcpDownCheckAid;
import com.jd.mobiledd.sdk.message.receive.TcpDownFailure;
import com.jd.mobiledd.sdk.message.receive.TcpDownStatus;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpAuth;
import com.jd.mobiledd.sdk.message.request.TcpUpChatEvaluate;
import com.jd.mobiledd.sdk.message.request.TcpUpCheckAid;
import com.jd.mobiledd.sdk.message.request.TcpUpConfirm;
import com.jd.mobiledd.sdk.message.request.TcpUpHeartbeat;
import com.jd.mobiledd.sdk.message.request.TcpUpOffLine;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The packet type names and the class each one is read into: packets coming down, packets going
 * up, and answers of the HTTP interface.
 */
public class MessageType {

    public static final Map<String, Class<?>> msgTypeClsMap = new HashMap<String, Class<?>>();
    public static final Map<String, Class<?>> msgUpTypeClsMap = new HashMap<String, Class<?>>();
    public static final Map<String, Class<?>> iepMsgTypeClsMap = new HashMap<String, Class<?>>();

    static {
        msgTypeClsMap.put("chat_message", TcpDownAnswer.class);
        msgTypeClsMap.put("auth_result", TcpDownAuth.class);
        msgTypeClsMap.put("check_aid", TcpDownCheckAid.class);
        msgTypeClsMap.put("failure", TcpDownFailure.class);
        msgTypeClsMap.put("server_msg", TcpDownChatError.class);
        msgTypeClsMap.put("m_waiter_status", TcpDownStatus.class);
        msgTypeClsMap.put("m_ask_result", TcpDownAskResult.class);
        msgTypeClsMap.put("chat_message_result", BaseMessage.class);
        msgTypeClsMap.put("chat_evaluate_result", BaseMessage.class);
        msgTypeClsMap.put("ack", BaseMessage.class);
        msgTypeClsMap.put("chat_invite_evaluate", TcpDownChatInviteEvaluate.class);
        msgTypeClsMap.put("chat_evaluate_question", TcpDownChatEvaluateQuestion.class);

        msgUpTypeClsMap.put("chat_message", TcpUpAsk.class);
        msgUpTypeClsMap.put("auth", TcpUpAuth.class);
        msgUpTypeClsMap.put("check_aid", TcpUpCheckAid.class);
        msgUpTypeClsMap.put("ack", TcpUpConfirm.class);
        msgUpTypeClsMap.put("heartbeat", TcpUpHeartbeat.class);
        msgUpTypeClsMap.put("offline", TcpUpOffLine.class);
        msgUpTypeClsMap.put("m_waiter_status", TcpUpWaiterStatus.class);
        msgUpTypeClsMap.put("chat_evaluate", TcpUpChatEvaluate.class);

        iepMsgTypeClsMap.put("chat_list", IepChatList.class);
        iepMsgTypeClsMap.put("link_pop", IepLinkPop.class);
        iepMsgTypeClsMap.put("request_service", IepRequestService.class);
        iepMsgTypeClsMap.put("chatlogs", IepGetHistory.class);
    }
}

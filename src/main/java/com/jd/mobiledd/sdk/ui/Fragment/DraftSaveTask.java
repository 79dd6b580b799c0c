package com.jd.mobiledd.sdk.ui.Fragment;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.ChatMessageConverter;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.ui.MessageSettings;

/**
 * Keeps the text left in the input of FragmentChatBottom as the chat's draft: the chat's one
 * draft row (a text message with the draft send status, which the message list leaves out) is
 * replaced by the current text, or dropped when the input is empty. FragmentChatBottom reads it
 * back when it opens.
 */
final class DraftSaveTask implements Runnable {

    final FragmentChatBottom fragment;

    DraftSaveTask(FragmentChatBottom fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String pin = UserSession.getInstance().pin;
        String chatId = MessageSettings.getInstance().chatId;
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(chatId) || fragment.inputEditText == null) {
            return;
        }
        ChatMessageDao.getInst().deleteDraftChatMsg(pin, chatId, EnumMessageSendStatus.MSG__DRAFT.value());
        String draft = fragment.inputEditText.getText().toString();
        if (TextUtils.isEmpty(draft)) {
            return;
        }
        TcpUpAsk ask = (TcpUpAsk) MessageFactory.createAsk(0, "text", draft, null, null, null, chatId,
                null, null, null, null, null, null, null);
        ChatMessage chatMessage = ChatMessageConverter.toChatMessage(ask);
        chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
        chatMessage.messageSendStatus = EnumMessageSendStatus.MSG__DRAFT;
        ChatMessageDao.getInst().saveChatMsg(pin, chatMessage);
    }
}

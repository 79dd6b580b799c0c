package com.jd.mobiledd.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ChatMessageConverter;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownStatus;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.ArrayList;

/**
 * The chat with a vender's waiter (the vender is MessageSettings.chatId). It shows the messages
 * kept for this chat, sends what the user types (the chat service connects and authenticates
 * first), shows each answer as it comes and the waiter's status in the title. Every message
 * sent and received is kept in the message table, where the history reads it.
 */
public class ActivityChatting extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ActivityChatting.class.getSimpleName();
    private static final int PAGE = 50;

    private final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private MessageListAdapter adapter;
    private ListView listView;
    private EditText inputEditText;
    private TextView statusView;
    private String chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_chat_layout);
        MessageSettings settings = MessageSettings.getInstance();
        chatId = settings.chatId;
        ((TextView) findViewById(R.id.jd_dongdong_sdk_lv_title)).setText(
                TextUtils.isEmpty(settings.chatTitle) ? "在线客服" : settings.chatTitle);
        statusView = (TextView) findViewById(R.id.jd_dongdong_sdk_title_online_status);
        listView = (ListView) findViewById(R.id.jd_dongdong_sdk_lv_chat);
        adapter = new MessageListAdapter();
        listView.setAdapter(adapter);
        inputEditText = (EditText) findViewById(R.id.jd_dongdong_sdk_bottom_bar_et);
        findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).setOnClickListener(this);
        findViewById(R.id.check_history_layout).setOnClickListener(this);

        loadMessages();
        // Asks for the waiter's status; the answer is shown when it comes.
        ServiceManager.sendMessage3(MessageFactory.creatWaiterStatus(chatId));
    }

    private void loadMessages() {
        messages.clear();
        ArrayList<Object> rows = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin, chatId, 0, PAGE, false);
        if (rows != null) {
            for (Object row : rows) {
                if (row instanceof ChatMessage) {
                    messages.add((ChatMessage) row);
                }
            }
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(Math.max(0, messages.size() - 1));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jd_dongdong_sdk_bottom_bar_send_btn) {
            sendText("text", inputEditText.getText().toString(), null, null, null);
        } else if (id == R.id.check_history_layout) {
            startActivity(new Intent(this, ActivityHistory.class));
        }
    }

    /**
     * Sends a message of the type to the vender. Text that is empty or only blanks is not sent.
     * The message is kept as sending until the server confirms it.
     */
    public void sendText(String type, String content, String url, String thumbnail, String title) {
        if ("text".equals(type) && (content == null || content.trim().length() == 0)) {
            showMsg("不能发送空白消息");
            return;
        }
        IpcTransferObject transfer = MessageSettings.getInstance().transferObject;
        IpcTransferObject.UnifiedEntry entry = transfer == null || transfer.unifiedEntry == null
                ? new IpcTransferObject.UnifiedEntry() : transfer.unifiedEntry;
        TcpUpAsk ask = (TcpUpAsk) MessageFactory.createAsk(0, type, content, url, thumbnail, entry.groupId, chatId,
                entry.pid, entry.orderId, entry.entry, null, title, null, null);
        ChatMessage chatMessage = ChatMessageConverter.toChatMessage(ask);
        chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
        chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
        ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage);
        messages.add(chatMessage);
        adapter.notifyDataSetChanged();
        inputEditText.setText("");
        ServiceManager.sendMessage3(ask);
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage message) {
        if (message instanceof TcpDownAnswer) {
            TcpDownAnswer answer = (TcpDownAnswer) message;
            String vender = answer.body != null && answer.body.chatinfo != null ? answer.body.chatinfo.venderId : null;
            if (chatId != null && !chatId.equals(vender)) {
                return;
            }
            ChatMessage chatMessage = ChatMessageConverter.convert(answer);
            chatMessage.msg_direction = EnumMessageDirection.RECEIVER;
            chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
            chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
            if (!ChatMessageDao.getInst().IsRepeatedMsg(UserSession.getInstance().pin, answer.from == null ? null : answer.from.pin, answer.mid)) {
                ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage);
            }
            messages.add(chatMessage);
            adapter.notifyDataSetChanged();
            listView.setSelection(messages.size() - 1);
        } else if ("chat_message_result".equals(message.type)) {
            ChatMessageDao.getInst().updateChatMsgSendState(message.id, message.mid, EnumMessageSendStatus.MSG_SUCCESS.value());
            for (ChatMessage m : messages) {
                if (message.id != null && message.id.equals(m.id)) {
                    m.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
                    m.mid = message.mid;
                }
            }
            adapter.notifyDataSetChanged();
        } else if (message instanceof TcpDownStatus) {
            TcpDownStatus status = (TcpDownStatus) message;
            if (status.data != null) {
                for (TcpDownStatus.Body body : status.data) {
                    if (chatId == null || chatId.equals(body.pin)) {
                        statusView.setText(statusText(body.status));
                    }
                }
            }
        }
    }

    @Override
    public void onServiceSendPacket(BaseUpMessage message) {
        // A chat message that timed out is shown as failed.
        if (message.messageSendStatus == EnumMessageSendStatus.MSG_FAILED) {
            for (ChatMessage m : messages) {
                if (message.id != null && message.id.equals(m.id)) {
                    m.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
                }
            }
            adapter.notifyDataSetChanged();
            Logger2.warn(TAG, "message not sent: " + message.id);
        }
    }

    private static String statusText(int status) {
        switch (status) {
            case TcpDownStatus.PLAIN:
                return "在线";
            case TcpDownStatus.BUSY:
                return "忙碌";
            case TcpDownStatus.SUSPEND:
                return "离开";
            default:
                return "离线";
        }
    }

    private class MessageListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position).msg_direction == EnumMessageDirection.SEND ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage message = messages.get(position);
            boolean sent = message.msg_direction == EnumMessageDirection.SEND;
            View view = convertView != null ? convertView : LayoutInflater.from(ActivityChatting.this).inflate(
                    sent ? R.layout.jd_dongdong_sdk_chat_text_right_layout : R.layout.jd_dongdong_sdk_chat_text_left_layout,
                    parent, false);
            ((TextView) view.findViewById(R.id.jd_dongdong_sdk_iv_chat_text)).setText(
                    message.body == null ? "" : message.body.content);
            String time = DateUtils2.formatChatTime(message.datetime);
            if (sent && message.messageSendStatus == EnumMessageSendStatus.MSG_FAILED) {
                time = time + " 发送失败";
            }
            ((TextView) view.findViewById(R.id.jd_dongdong_sdk_msg_time)).setText(time);
            return view;
        }
    }
}

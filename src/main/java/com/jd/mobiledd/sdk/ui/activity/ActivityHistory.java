package com.jd.mobiledd.sdk.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.SmileyManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The history of the chat with the current vender: the newest MAX messages kept for it, oldest
 * first, the user's and the waiter's, each with its time.
 */
public class ActivityHistory extends BaseActivity {

    private static final int MAX = 500;
    private final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_history_msg_layout);
        ((TextView) findViewById(R.id.jd_dongdong_sdk_lv_title)).setText("聊天记录");
        ArrayList<Object> rows = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin,
                MessageSettings.getInstance().chatId, 0, MAX, true);
        if (rows != null) {
            Collections.reverse(rows);
            for (Object row : rows) {
                if (row instanceof ChatMessage) {
                    messages.add((ChatMessage) row);
                }
            }
        }
        TextView empty = (TextView) findViewById(R.id.jd_dongdong_sdk_empty);
        empty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.jd_dongdong_sdk_lv_chat)).setAdapter(new BaseAdapter() {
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
                View view = convertView != null ? convertView : LayoutInflater.from(ActivityHistory.this).inflate(
                        sent ? R.layout.jd_dongdong_sdk_chat_text_right_layout : R.layout.jd_dongdong_sdk_chat_text_left_layout,
                        parent, false);
                // a picture or a voice message is named, as in the chat list
                ((TextView) view.findViewById(R.id.jd_dongdong_sdk_iv_chat_text)).setText(message.body == null ? ""
                        : "image".equals(message.body.type) ? "[图片]"
                        : "voice".equals(message.body.type) ? "[语音]" : message.body.content == null ? ""
                        : SmileyManager.getInstance().insertSmileys(message.body.content));
                ((TextView) view.findViewById(R.id.jd_dongdong_sdk_msg_time)).setText(DateUtils2.formatChatTime(message.datetime));
                return view;
            }
        });
    }
}

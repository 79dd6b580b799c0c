package com.jd.mobiledd.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.config.IntentActions;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.DateUtils2;
import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.mobiledd.sdk.utils.SmileyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The user's chats, one row per vender talked to (from the chat list table), newest first; a
 * row opens that chat. The list reloads when a message comes in.
 */
public class ActivityChatList extends BaseActivity {

    private final ArrayList<LastMessage> items = new ArrayList<LastMessage>();
    private ChatListAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_activity_chat_list);
        ((TextView) findViewById(R.id.jd_dongdong_sdk_lv_title)).setText("我的客服");
        emptyView = (TextView) findViewById(R.id.jd_dongdong_sdk_empty);
        ListView listView = (ListView) findViewById(R.id.jd_dongdong_sdk_recent_list);
        adapter = new ChatListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chat opens through the SDK's own entry (ShadowActivity), as from the app.
                IpcTransferObject transfer = new IpcTransferObject();
                transfer.pin = UserSession.getInstance().pin;
                transfer.from = "com.jd.start.dd.entryask";
                transfer.unifiedEntry = new IpcTransferObject.UnifiedEntry();
                transfer.unifiedEntry.venderId = items.get(position).venderId;
                Intent intent = new Intent(IntentActions.ACTION);
                intent.setPackage(getPackageName());
                intent.putExtra("action", JsonParser.toJson(transfer));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening this screen cancels the notification shown through Notifier.
        new Notifier(this).cancelNotification();
        load();
    }

    private void load() {
        items.clear();
        ArrayList<Object> all = LastMessageDao.getInst().findChatListAll(UserSession.getInstance().pin);
        if (all != null) {
            for (Object o : all) {
                if (o instanceof LastMessage && ((LastMessage) o).isShow) {
                    items.add((LastMessage) o);
                }
            }
        }
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage message) {
        load();
    }

    private class ChatListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(ActivityChatList.this).inflate(R.layout.jd_dongdong_sdk_chat_list_msg, parent, false);
            LastMessage item = items.get(position);
            ((TextView) view.findViewById(R.id.jd_dongdong_sdk_chat_friend_name_vendername))
                    .setText(item.venderName != null && item.venderName.length() > 0 ? item.venderName : item.venderId);
            ((TextView) view.findViewById(R.id.jd_dongdong_sdk_chat_list_msg_time)).setText(
                    item.time > 0 ? DateUtils2.formatChatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                            .format(new Date(item.time))) : "");
            // The latest message of the conversation, a picture or a voice by its kind; a draft is marked.
            Object last = ChatMessageDao.getInst().getRecentChatMsg(UserSession.getInstance().pin, item.venderId);
            String type = last instanceof ChatMessage ? ((ChatMessage) last).body.type : null;
            ((TextView) view.findViewById(R.id.jd_dongdong_sdk_chat_list_msg)).setText(type == null ? ""
                    : TextUtils.concat(((ChatMessage) last).messageSendStatus == EnumMessageSendStatus.MSG__DRAFT ? "[草稿]" : "",
                    "image".equals(type) ? "[图片]" : "voice".equals(type) ? "[语音]" : ((ChatMessage) last).body.content == null ? ""
                    : SmileyManager.getInstance().insertSmileys(((ChatMessage) last).body.content)));
            return view;
        }
    }
}

package com.jd.mobiledd.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.ui.MessageSettings;

import java.util.ArrayList;

/**
 * Picks messages of the current chat to delete from this phone: tap rows to mark them, then
 * delete the marked ones.
 */
public class ActivityChattingEdit extends BaseActivity implements View.OnClickListener {

    private final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_chat_edit_layout);
        ((TextView) findViewById(R.id.jd_dongdong_sdk_lv_title)).setText("删除消息");
        listView = (ListView) findViewById(R.id.jd_dongdong_sdk_lv_chat_edit);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn).setOnClickListener(this);
        load();
    }

    private void load() {
        messages.clear();
        ArrayList<String> texts = new ArrayList<String>();
        ArrayList<Object> rows = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin,
                MessageSettings.getInstance().chatId, 0, 500, false);
        if (rows != null) {
            for (Object row : rows) {
                if (row instanceof ChatMessage) {
                    ChatMessage m = (ChatMessage) row;
                    messages.add(m);
                    texts.add(m.body == null || m.body.content == null ? "" : m.body.content);
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, texts));
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < messages.size(); i++) {
            if (listView.isItemChecked(i)) {
                ids.add(messages.get(i).id);
            }
        }
        if (!ids.isEmpty()) {
            ChatMessageDao.getInst().deleteChatMsg(ids);
        }
        finish();
    }
}

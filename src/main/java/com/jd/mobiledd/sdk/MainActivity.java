/*
 * Demo screen with a pin field and seven buttons, all handled by one click listener. The chat-list
 * and logout buttons start an activity for IntentActions.ACTION with a JSON "action" extra, and
 * the entry button starts EntryActivity with the pin. The other buttons call JdImSdkWrapper and
 * show its result in a toast or on the button label. Every button first requires a non-empty pin
 * field, even those whose wrapper calls ignore the field.
 */
package com.jd.mobiledd.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jd.mobiledd.sdk.config.IntentActions;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferMessageEntity;
import com.jd.mobiledd.sdk.utils.Logger2;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    private EditText pinInput;
    private Button chatListButton;
    private Button entryButton;
    private Button logoutButton;
    private Button clearCacheButton;
    private Button clearMsgButton;
    private Button unreadMsgButton;
    private Button lastMsgButton;
    private String TAG = MainActivity.class.getSimpleName();

    /**
     * -1 until the unread button is pressed, then the last count returned.
     */
    private int unreadCount = -1;

    @Override
    public void onClick(View view) {
        // Checks the untrimmed text, so a field holding only spaces passes here; the entry button
        // re-checks the trimmed pin.
        if (TextUtils.isEmpty(this.pinInput.getText().toString())) {
            Toast.makeText(this, "用户pin为空！", Toast.LENGTH_LONG).show();
            return;
        } else {
            // The checks are separate ifs, not else-ifs, but a view has one id, so at most one
            // branch runs per click.
            if (view.getId() == R.id.btnChatList) {
                try {
                    // For pin "abc" the extra is {"from":"com.jd.start.dd.globalask","pin":"abc"},
                    // serialised as a string under "action".
                    Intent intent = new Intent(IntentActions.ACTION);
                    JSONObject json = new JSONObject();
                    json.put("from", "com.jd.start.dd.globalask");
                    json.put("pin", pinInput.getText().toString().trim());
                    intent.putExtra("action", json.toString());
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, "会话列表入口异常--->" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (view.getId() == R.id.btnEntry) {
                try {
                    String pin = pinInput.getText().toString().trim();
                    // A field of only spaces trims to empty and reaches this toast instead of
                    // starting EntryActivity.
                    if (!TextUtils.isEmpty(pin)) {
                        Intent intent = new Intent(MainActivity.this, EntryActivity.class);
                        intent.putExtra("pin", pin);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "统一入口--->pin is null", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger2.error(TAG, "Exception: " + e);
                }
            }
            if (view.getId() == R.id.btnLogout) {
                try {
                    // Same action and extra key as the chat-list button; only the "from" value
                    // differs.
                    Intent intent = new Intent(IntentActions.ACTION);
                    JSONObject json2 = new JSONObject();
                    json2.put("from", "com.jd.start.jd.im.dd.logout");
                    json2.put("pin", pinInput.getText().toString().trim());
                    intent.putExtra("action", json2.toString());
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, "登出异常--->" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (view.getId() == R.id.btnClear) {
                JdImSdkWrapper.clearCache();
                Toast.makeText(this, "删除缓存成功", Toast.LENGTH_LONG).show();
            }
            if (view.getId() == R.id.btnClearMsg) {
                // Deletes messages for the wrapper's current or stored pin, not the text in the
                // field; no toast appears when the result is negative.
                int result = JdImSdkWrapper.clearChatMsg();
                if (result >= 0) {
                    Toast.makeText(this, "删除聊天消息成功", Toast.LENGTH_LONG).show();
                }
            }
            if (view.getId() == R.id.btnUnreadMsg) {
                // Like clearChatMsg, the count uses the wrapper's pin, not the field.
                unreadCount = JdImSdkWrapper.getUnreadMsgNumb();
                unreadMsgButton.setText("未读消息数：" + unreadCount);
            }
            if (view.getId() == R.id.btnLastdMsg) {
                try {
                    // null means there is no downward message for the pin.
                    IpcTransferMessageEntity msg = JdImSdkWrapper.getLastMsg();
                    if (msg != null) {
                        lastMsgButton.setText("最近一条消息：" + msg.getContent());
                    } else {
                        Toast.makeText(this, "没有最近消息", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "获取最近一条消息失败--->" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Binds the seven buttons to this activity as their click listener; each id must exist in the
     * layout, or findViewById returns null and setOnClickListener throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jd_dongdong_sdk_activity_main);

        pinInput = (EditText) findViewById(R.id.etUserName);
        chatListButton = (Button) findViewById(R.id.btnChatList);
        chatListButton.setOnClickListener(this);
        entryButton = (Button) findViewById(R.id.btnEntry);
        entryButton.setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.btnLogout);
        logoutButton.setOnClickListener(this);
        clearCacheButton = (Button) findViewById(R.id.btnClear);
        clearCacheButton.setOnClickListener(this);
        clearMsgButton = (Button) findViewById(R.id.btnClearMsg);
        clearMsgButton.setOnClickListener(this);
        unreadMsgButton = (Button) findViewById(R.id.btnUnreadMsg);
        unreadMsgButton.setOnClickListener(this);
        lastMsgButton = (Button) findViewById(R.id.btnLastdMsg);
        lastMsgButton.setOnClickListener(this);
    }

}

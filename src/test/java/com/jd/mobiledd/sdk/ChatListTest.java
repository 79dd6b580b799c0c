package com.jd.mobiledd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.core.NotificationService;
import com.jd.mobiledd.sdk.core.task.AuthManager;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatList;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.chat.ChatServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The chat list, where the code leads to it: a message from the customer service that comes while
 * the chat page is closed shows the notification (core.Notifier); the notification opens the chat
 * list, which lists the conversation with its latest message; a tap opens that chat again.
 * The host's part is done as in ChatTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatListTest {

    private ServiceController<NotificationService> service;
    private Application app;

    @BeforeClass
    public static void startServers() {
        BackendServer.start();
    }

    @Before
    public void newProcess() throws Exception {
        for (String[] f : new String[][]{{"com.jd.mobiledd.sdk.JdImSdkWrapper", "appContext"},
                {"com.jd.mobiledd.sdk.utils.PreferenceStore", "instance"},
                {"com.jd.mobiledd.sdk.UserSession", "instance"},
                {"com.jd.mobiledd.sdk.db.DBHelper", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.ChatMessageDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.LastMessageDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.UserDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.DomainNameDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.ServiceHostDao", "inst"},
                {"com.jd.mobiledd.sdk.ui.MessageSettings", "instance"},
                {"com.jd.mobiledd.sdk.core.Notifier", "instance"},
                {"com.jd.mobiledd.sdk.utils.SmileyManager", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        AuthManager.resetAuthStatus();
        app = RuntimeEnvironment.getApplication();
        JdImSdkWrapper.init(app);
    }

    private void runStartedServices() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(NotificationService.class, next).create();
            }
            service.withIntent(next).startCommand(0, 1);
        }
    }

    private interface Check {
        boolean done();
    }

    private void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.done(); i++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The SDK's entry (ShadowActivity) given an intent; returns the chat page it opens. */
    private ActivityController<ActivityChatting> enter(Intent intent) throws Exception {
        Robolectric.buildActivity(ShadowActivity.class, intent).setup();
        Intent chatting = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityChatting.class.getName(), chatting.getComponent().getClassName());
        ActivityController<ActivityChatting> chat = Robolectric.buildActivity(ActivityChatting.class, chatting).setup();
        waitFor(new Check() {
            public boolean done() {
                return AuthManager.getAuthStatus() == 113;
            }
        });
        assertEquals("connected and authenticated", 113, AuthManager.getAuthStatus());
        return chat;
    }

    @Test
    public void messageWhileChatClosedNotifiesAndOpensChatList() throws Exception {
        // The intent OnlineServiceActivity.startOnlineChat sends.
        Intent intent = new Intent("android.intent.action.im.weilian");
        IpcTransferObject tranObj = new IpcTransferObject();
        tranObj.unifiedEntry = new IpcTransferObject.UnifiedEntry();
        tranObj.pin = "listuser";
        tranObj.from = "com.jd.start.dd.entryask";
        tranObj.unifiedEntry.entry = "jdwl_app_bzyzc";
        tranObj.unifiedEntry.venderId = "1";
        intent.putExtra("action", JsonParser.toJson(tranObj));
        enter(intent).pause().stop().destroy();

        // the waiter writes while the chat page is closed
        ChatServer.start().say("listuser", "1", "您的空调已恢复在线");
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Check() {
            public boolean done() {
                return shadowOf(manager).getNotification(1028) != null;
            }
        });
        Notification notification = shadowOf(manager).getNotification(1028);
        assertNotNull("the notification shows", notification);
        assertEquals("京东客服", shadowOf(notification).getContentTitle().toString());
        assertEquals("收到1条新消息", shadowOf(notification).getContentText().toString());

        // its intent opens the chat list: the conversation with its latest message
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityChatList.class.getName(), open.getComponent().getClassName());
        ActivityChatList chatList = Robolectric.buildActivity(ActivityChatList.class, open).setup().get();
        assertTrue("opening it clears the notification", shadowOf(manager).getNotification(1028) == null);
        ListView list = (ListView) chatList.findViewById(R.id.jd_dongdong_sdk_recent_list);
        assertEquals(View.GONE, chatList.findViewById(R.id.jd_dongdong_sdk_empty).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.jd_dongdong_sdk_chat_friend_name_vendername)).getText().toString());
        assertEquals("您的空调已恢复在线", ((TextView) row.findViewById(R.id.jd_dongdong_sdk_chat_list_msg)).getText().toString());

        // a tap opens that chat, which shows the message
        list.performItemClick(row, 0, 0);
        Intent again = shadowOf(chatList).getNextStartedActivity();
        assertEquals("android.intent.action.im.weilian", again.getAction());
        ActivityChatting chat = enter(again).get();
        ListView messages = (ListView) chat.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("您的空调已恢复在线", ((ChatMessage) messages.getAdapter().getItem(0)).body.content);
    }
}

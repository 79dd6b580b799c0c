package com.jd.mobiledd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.core.NotificationService;
import com.jd.mobiledd.sdk.core.task.AuthManager;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.activity.ActivityHistory;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.chat.ChatServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The online chat as the app opens it: the app sends the chat intent with the user's pin and the
 * entrance (OnlineServiceActivity.startOnlineChat), the SDK's entry (ShadowActivity) starts the
 * chat service and opens the chat; the service finds the chat stand-in through the tracker,
 * connects and authenticates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatTest {

    private ServiceController<NotificationService> service;
    private Application app;

    @BeforeClass
    public static void startServers() {
        BackendServer.start();
    }

    /**
     * The host's part: Robolectric makes a new Application for each test while the SDK keeps
     * process-wide state (its context, preferences, database, session), as one process would;
     * each test starts as a new process.
     */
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
                {"com.jd.mobiledd.sdk.ui.MessageSettings", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        AuthManager.resetAuthStatus();
        app = RuntimeEnvironment.getApplication();
        JdImSdkWrapper.init(app);
    }

    /** The host's part: hands the intents the SDK starts its service with to the service. */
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

    /** The intent OnlineServiceActivity.startOnlineChat sends. */
    private Intent chatIntent(String pin) {
        Intent intent = new Intent("android.intent.action.im.weilian");
        IpcTransferObject tranObj = new IpcTransferObject();
        tranObj.unifiedEntry = new IpcTransferObject.UnifiedEntry();
        tranObj.pin = pin;
        tranObj.from = "com.jd.start.dd.entryask";
        tranObj.unifiedEntry.content = "您好，智能管家很高兴为您服务";
        tranObj.unifiedEntry.entry = "jdwl_app_bzyzc";
        tranObj.unifiedEntry.venderId = "1";
        intent.putExtra("action", JsonParser.toJson(tranObj));
        return intent;
    }

    private ActivityChatting openChat(String pin) throws Exception {
        Robolectric.buildActivity(ShadowActivity.class, chatIntent(pin)).setup();
        Intent chatting = shadowOf(app).getNextStartedActivity();
        assertNotNull("the chat opens", chatting);
        assertEquals(ActivityChatting.class.getName(), chatting.getComponent().getClassName());
        ActivityChatting activity = Robolectric.buildActivity(ActivityChatting.class, chatting).setup().get();
        waitFor(new Check() {
            public boolean done() {
                return AuthManager.getAuthStatus() == 113;
            }
        });
        assertEquals("connected and authenticated", 113, AuthManager.getAuthStatus());
        return activity;
    }

    private void send(ActivityChatting activity, String text) {
        ((EditText) activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_et)).setText(text);
        activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn).performClick();
    }

    private static String rowText(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.jd_dongdong_sdk_iv_chat_text)).getText().toString();
    }

    @Test
    public void questionReachesServerAndAnswerShows() throws Exception {
        ActivityChatting activity = openChat("chatuser");
        send(activity, "我的空调离线了");
        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2;
            }
        });

        boolean asked = false;
        for (JSONObject e : ChatServer.start().exchanges()) {
            asked |= "chatuser".equals(e.optString("pin")) && "我的空调离线了".equals(e.optString("content"))
                    && !e.optBoolean("servicesend");
        }
        assertTrue("the stand-in received the question", asked);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("我的空调离线了", rowText(list, 0));
        assertTrue("the answer shows", rowText(list, 1).contains("我的空调离线了"));
        assertEquals("在线", ((TextView) activity.findViewById(R.id.jd_dongdong_sdk_title_online_status)).getText().toString());
    }

    @Test
    public void historyListsTheExchange() throws Exception {
        ActivityChatting activity = openChat("historyuser");
        send(activity, "滤网多久换一次");
        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        String answer = rowText(list, 1);

        activity.findViewById(R.id.check_history_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityHistory.class.getName(), next.getComponent().getClassName());
        ActivityHistory history = Robolectric.buildActivity(ActivityHistory.class, next).setup().get();
        ListView historyList = (ListView) history.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        assertEquals(2, historyList.getAdapter().getCount());
        assertEquals("滤网多久换一次", rowText(historyList, 0));
        assertEquals(answer, rowText(historyList, 1));
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        ActivityChatting activity = openChat("emptyuser");
        send(activity, "   ");
        // Gives a sent message time to reach the stand-in.
        waitFor(new Check() {
            int rounds = 0;

            public boolean done() {
                return ++rounds > 10;
            }
        });
        ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        for (JSONObject e : ChatServer.start().exchanges()) {
            assertTrue("nothing reached the stand-in", !"emptyuser".equals(e.optString("pin")));
        }
    }
}

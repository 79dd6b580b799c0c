package com.jd.mobiledd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jd.mobiledd.sdk.core.NotificationService;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.core.task.AuthManager;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoGetHistory;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetHistory;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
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

import java.lang.reflect.Field;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The chat SDK's service as the app starts it (JdImSdkWrapper.init at start, launcher with the
 * user's pin on entering the chat): it finds the chat server through the tracker, connects,
 * authenticates, and a question sent reaches the chat stand-in, whose answer comes back; the chat
 * history then lists the exchange.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatServiceTest {

    @BeforeClass
    public static void startServers() {
        BackendServer.start();
    }

    /** Receives the answers the SDK posts, as the chat screen does. */
    public static class AnswerCatcher {
        volatile TcpDownAnswer answer;

        public void onEventMainThread(Object event) {
            if (event instanceof TcpDownAnswer) {
                answer = (TcpDownAnswer) event;
            }
        }
    }

    private ServiceController<NotificationService> service;

    /**
     * The host's part: Robolectric makes a new Application for each test while the SDK keeps its
     * process-wide state (its context, preferences, database, session), as one process would.
     * Starting each test from a new process means dropping that state.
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
    }

    /** The host's part: hands the intents the SDK starts its service with to the service. */
    private void runStartedServices(Application app) {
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

    private void waitFor(Application app, Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.done(); i++) {
            runStartedServices(app);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Signs the user in to the chat as the chat entry does. */
    private Application enterChat(String pin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JdImSdkWrapper.init(app);
        JdImSdkWrapper.launcher(pin);
        waitFor(app, new Check() {
            public boolean done() {
                return AuthManager.getAuthStatus() == 113;
            }
        });
        assertEquals("authenticated with the chat stand-in", 113, AuthManager.getAuthStatus());
        return app;
    }

    /** Sends the question to vender "1" and returns the answer that comes back (or null). */
    private TcpDownAnswer ask(Application app, String question) throws Exception {
        final AnswerCatcher catcher = new AnswerCatcher();
        EventBus.getDefault().register(catcher);
        ServiceManager.sendMessage3(MessageFactory.createAsk(0, "text", question, null, null,
                null, "1", null, null, "jdwl_app_bzyzc", null, null, null, null));
        waitFor(app, new Check() {
            public boolean done() {
                return catcher.answer != null;
            }
        });
        EventBus.getDefault().unregister(catcher);
        return catcher.answer;
    }

    @Test
    public void questionReachesServerAndAnswerComesBack() throws Exception {
        Application app = enterChat("chatuser");
        TcpDownAnswer answer = ask(app, "我的空调离线了");

        List<JSONObject> exchanges = ChatServer.start().exchanges();
        boolean asked = false;
        for (JSONObject e : exchanges) {
            asked |= "chatuser".equals(e.optString("pin")) && "我的空调离线了".equals(e.optString("content"))
                    && !e.optBoolean("servicesend");
        }
        assertTrue("the stand-in received the question", asked);
        assertNotNull("the answer came back", answer);
        assertTrue(answer.body.content.contains("我的空调离线了"));
        assertEquals("1", answer.body.chatinfo.venderId);
    }

    @Test
    public void historyListsTheExchange() throws Exception {
        Application app = enterChat("historyuser");
        TcpDownAnswer answer = ask(app, "滤网多久换一次");
        assertNotNull(answer);

        TBoGetHistory history = new TBoGetHistory(IepGetHistory.class);
        history.customer = "historyuser";
        history.pin = "historyuser";
        history.venderId = "1";
        history.page = 1;
        history.pageSize = 20;
        final IepGetHistory[] result = new IepGetHistory[1];
        history.setOnEventListener(new HttpTaskRunner.OnEventListener<IepGetHistory>() {
            public void onSuccess(IepGetHistory object) {
                result[0] = object;
            }

            public void onResult(int code, String content, String message) {
            }

            public void onException(Exception e) {
            }
        });
        HttpTaskExecutor.getInstance().execute(history);
        waitFor(app, new Check() {
            public boolean done() {
                return result[0] != null;
            }
        });

        assertNotNull(result[0]);
        assertEquals(2, result[0].body.size());
        assertEquals("滤网多久换一次", result[0].body.get(0).content);
        assertFalse(result[0].body.get(0).servicesend);
        assertEquals(answer.body.content, result[0].body.get(1).content);
        assertTrue(result[0].body.get(1).servicesend);
    }
}

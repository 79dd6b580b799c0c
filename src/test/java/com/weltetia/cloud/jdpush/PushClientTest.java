package com.weltetia.cloud.jdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.jd.smart.stub.PushServer;
import com.weltetia.cloud.jdpush.util.PushRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The push client: its service connects to the push server, registers (REGX) and keeps the
 * registration id, and a message the server sends (SMSG) is acknowledged and handed to the app's
 * receiver as action 8.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushClientTest {

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static JSONObject appMessage(Application app, int action) throws Exception {
        // a copy: the push client's thread keeps sending while the test reads
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        for (Intent intent : sent) {
            if ("com.weltetia.cloud.push.app.msg.receiver.action".equals(intent.getAction())) {
                JSONObject msg = new JSONObject(intent.getStringExtra("extra_msg_of_intent"));
                if (msg.optInt("action") == action) {
                    return msg;
                }
            }
        }
        return null;
    }

    @Test
    public void registersAndDeliversAPushedMessageToTheApp() throws Exception {
        final PushServer server = PushServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(JDPushConnectService_Cloud.class).create();

        waitFor(() -> appMessage(app, 9) != null);
        String rid = appMessage(app, 9).getString("registId");
        assertEquals(rid, PushRegistry.getRegistId(app));
        assertTrue(server.registered().contains(rid));
        assertEquals("com.jd.smart", app.getPackageName());

        final String msgid = server.deliver("台灯", "台灯已开启", new JSONObject().put("msg_type", "01"));
        waitFor(() -> appMessage(app, 8) != null);
        JSONObject data = new JSONObject(appMessage(app, 8).getString("data"));
        assertEquals("台灯", data.getString("title"));
        assertEquals("台灯已开启", data.getString("content"));
        waitFor(() -> server.acked(msgid));
    }
}

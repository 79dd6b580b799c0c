package com.weltetia.cloud.jdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.jd.smart.stub.PushServer;
import com.weltetia.cloud.jdpush.connect.ConnectManager;
import com.weltetia.cloud.jdpush.connect.SendMsgReceiver_Cloud;
import com.weltetia.cloud.jdpush.util.PushRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The push client: started as the app declares it, by its receiver when the system says the
 * network is up, its service connects to the push server, registers (REGX) and keeps the
 * registration id, and a message the server sends (SMSG) is acknowledged and handed to the app's
 * receiver as action 8, which shows it as a notification. The connection keeps a heartbeat: the
 * client pings, and when the server stops answering it drops the connection for a new one.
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
        // the system's broadcast when the network comes up reaches the declared receiver,
        // which starts the push service; the host then creates the service, as the system does
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(connectivity.getActiveNetworkInfo().isConnected());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the declared push receiver started no service", started);
        assertEquals(JDPushConnectService_Cloud.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(JDPushConnectService_Cloud.class, started).create().startCommand(0, 1);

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
        // the app's receiver shows it
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("台灯", shadowOf(shown).getContentTitle().toString());
        assertEquals("台灯已开启", shadowOf(shown).getContentText().toString());

        // answered pings keep the connection; unanswered, the client logs in on a new one
        waitFor(() -> server.pings() >= 2);
        assertEquals(1, server.connections());
        server.answerPings(false);
        waitFor(() -> server.connections() >= 2);
        server.answerPings(true);
        waitFor(() -> server.registered().equals(Collections.singletonList(rid)));
    }

    /** Another installed app, which does not hold the push permission. */
    static Context otherApp(Application app) throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.example.other";
        other.applicationInfo.dataDir = app.getDir("other", 0).getPath();
        shadowOf(app.getPackageManager()).installPackage(other);
        return app.createPackageContext("com.example.other", 0);
    }

    /** An app without the push permission cannot have its login kept and passed on to the push service. */
    @Test
    public void otherLoginFromAnAppWithoutThePushPermissionIsNotTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JDPushReceiver_Cloud.register(app);
        Intent intent = new Intent("com.weltetia.cloud.push.msg.sendtosdkreceiver.action").setPackage("com.jd.smart")
                .putExtra("extra_msg_of_intent", new JSONObject().put("action", 7)
                        .put("extra", new JSONObject().put("pkg", "com.example.other").toString())
                        .put("data", "{\"o\":\"LOGN\"}").toString());
        otherApp(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("com.weltetia.cloud.push.msg.sendtojmp.action", sent.getAction());
        }
    }

    /** A command from an app without the push permission is not sent on to the push server. */
    @Test
    public void commandFromAnAppWithoutThePushPermissionIsNotSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SendMsgReceiver_Cloud.register(app);
        otherApp(app).sendBroadcast(new Intent("com.weltetia.cloud.push.msg.sendtojmp.action")
                .putExtra("extra_msg_of_intent", "{\"o\":\"ACK\",\"msgid\":\"m1\",\"reqid\":\"other-1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        ConnectManager.getInstance().executor.submit(() -> { }).get();
        // a command handed to the connection is kept by its request id until the server answers
        Field pending = ConnectManager.class.getDeclaredField("pending");
        pending.setAccessible(true);
        assertFalse(((Map<?, ?>) pending.get(ConnectManager.getInstance())).containsKey("other-1"));
    }

    /** A tapped push notification is passed on to the app and leaves no empty page behind. */
    @Test
    public void aTappedNotificationLeavesNoPageOpen() throws Exception {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), JDPushNotificationActivity.class)
                .putExtra("nid", 1).putExtra("extra_msg_of_intent", "{\"action\":10}");
        JDPushNotificationActivity page = Robolectric.buildActivity(JDPushNotificationActivity.class, tap).create().get();
        assertNotNull(appMessage(RuntimeEnvironment.getApplication(), 10));
        assertTrue(page.isFinishing());
    }
}

package com.jd.smart.utils.deviceSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DeviceSocketServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Live device status: the service keeps its TLS socket to the status server, subscribes to a
 * device, and a change of the device's state reaches the app as a local broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void deviceStatePushedByTheServerReachesTheApp() throws Exception {
        DeviceTestSupport.signIn();
        final AtomicReference<String> snapshot = new AtomicReference<String>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String s = intent.getStringExtra("snapshot");
                if (s != null && s.contains("\"power\"") && s.contains("\"current_value\":\"1\"")) {
                    snapshot.set(s);
                }
            }
        }, new IntentFilter("message_ACTION"));

        DeviceService service = Robolectric.setupService(DeviceService.class);
        service.onStart(new Intent("open_service"), 1);
        assertTrue("not subscribed", DeviceTestSupport.waitFor(() -> {
            if (service.socket != null && service.socket.isConnected() && !DeviceSocketServer.subscribedFeeds().contains("1001")) {
                service.onStart(new Intent("sub_snapshot").putExtra("feed_id", "1001"), 2);
            }
            return DeviceSocketServer.subscribedFeeds().contains("1001");
        }, 15000));

        // someone switches the lamp on (another phone, a scene): the backend changes the device
        HttpURLConnection post = (HttpURLConnection) new URL("https://gateway.example/f/service/controlDevice").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        OutputStream out = post.getOutputStream();
        out.write("{\"feed_id\":1001,\"command\":[{\"stream_id\":\"power\",\"current_value\":\"1\"}]}".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, post.getResponseCode());

        assertTrue("no status pushed to the app", DeviceTestSupport.waitFor(() -> snapshot.get() != null, 15000));
        JSONObject body = new JSONObject(snapshot.get()).getJSONObject("body");
        assertEquals("1001", body.getString("feed_id"));
    }
}

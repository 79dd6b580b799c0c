package com.jd.smart.utils.deviceSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.fragment.detail.HtmlDetailFragment;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DeviceSocketServer;

import org.json.JSONObject;
import org.junit.After;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live device status: the service keeps its TLS socket to the status server, subscribes to a
 * device, and a change of the device's state reaches the device's open page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void leavePages() throws Exception {
        DeviceTestSupport.leavePages();
    }

    @Test
    public void deviceStatePushedByTheServerReachesTheOpenPage() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            // a purifier of its own (a web page), so that no other test's page is given its states
            BackendServer.start().store().list("user_devices").put(new JSONObject(DeviceTestSupport.device("1002").toString())
                    .put("feed_id", "1092").put("device_id", "dev1092"));
        }
        // the purifier's page is open: its web page is given the states pushed for it
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1092")).setup().get();
        final WebView[] web = new WebView[1];
        assertTrue("the web page was not loaded", DeviceTestSupport.waitFor(() -> page.getSupportFragmentManager()
                .findFragmentById(R.id.detail_container) instanceof HtmlDetailFragment
                && (web[0] = DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class)) != null
                && shadowOf(web[0]).getJavascriptInterface("_WebViewJavascriptBridge") != null, 15000));

        DeviceService service = Robolectric.setupService(DeviceService.class);
        service.onStart(new Intent("open_service"), 1);
        assertTrue("not subscribed", DeviceTestSupport.waitFor(() -> {
            if (service.socket != null && service.socket.isConnected() && !DeviceSocketServer.subscribedFeeds().contains("1092")) {
                service.onStart(new Intent("sub_snapshot").putExtra("feed_id", "1092"), 2);
            }
            return DeviceSocketServer.subscribedFeeds().contains("1092");
        }, 15000));

        // someone sets the purifier's mode (another phone, a scene): the backend changes the device
        HttpURLConnection post = (HttpURLConnection) new URL("https://gateway.example/f/service/controlDevice").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        OutputStream out = post.getOutputStream();
        out.write("{\"feed_id\":1092,\"command\":[{\"stream_id\":\"mode\",\"current_value\":\"2\"}]}".getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, post.getResponseCode());

        assertTrue("no status pushed to the page", DeviceTestSupport.waitFor(() -> String.valueOf(shadowOf(web[0]).getLastLoadedUrl())
                .matches("(?s)javascript:onReceive\\(.*\\bmode\\W[^}]*\\bcurrent_value\\W+2\\W.*"), 15000));
    }

    @Test
    public void aServiceStartedByARestartRelaysTheServersReplies() throws Exception {
        DeviceTestSupport.signIn();
        final List<Intent> relayed = new CopyOnWriteArrayList<Intent>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent);
            }
        }, new IntentFilter("init_msg"));
        // the device list starts the service with a restart, before any open
        DeviceService service = Robolectric.setupService(DeviceService.class);
        service.onStart(new Intent("restart_service"), 1);
        assertTrue("the subscription's answer was not relayed", DeviceTestSupport.waitFor(() -> {
            if (service.socket != null && service.socket.isConnected() && !DeviceSocketServer.subscribedFeeds().contains("1093")) {
                service.onStart(new Intent("sub_snapshot").putExtra("feed_id", "1093"), 2);
            }
            return !relayed.isEmpty();
        }, 15000));
    }
}

package com.weltetia.jdmanew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.R;
import com.jd.smart.TestJDApplication;
import com.jd.smart.activity.LoadingActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.stub.AnalyticsRoutes;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Store;
import com.weltetia.jdmanew.db.DBCore;
import com.weltetia.jdmanew.http.StatisHttpPost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Analytics: a page's event is stored by the agent, recorded by the JDMA core and sent by its
 * report service (bound as the host binds it) to the report server; the server's strategy decides
 * whether events are kept for reporting at all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsTest.NewProcess.class)
public class AnalyticsTest {

    /** The app as a new process starts it: the JDMA core and its database are not made yet. */
    public static class NewProcess extends TestJDApplication {
        @Override
        public void onCreate() {
            forgetAnalytics();
            super.onCreate();
        }
    }

    static Store store;

    @BeforeClass
    public static void host() {
        // The host creates the declared service and hands its binder to bindService.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void hostDone() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void server() throws Exception {
        store = BackendServer.start().store();
        synchronized (store) {
            for (String name : new String[] {"analytics_strategy", "analytics_strategy_requests",
                    "analytics_reports", "analytics_events"}) {
                store.put(name, null);
            }
        }
    }

    interface Condition {
        boolean met() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, condition.met());
    }

    static JSONArray list(String name) throws Exception {
        synchronized (store) {
            return new JSONArray(store.list(name).toString());
        }
    }

    /** The reports that carried a record of eventId, in the order the server received them. */
    static JSONArray reportsWith(String eventId) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray reports = list("analytics_reports");
        for (int i = 0; i < reports.length(); i++) {
            JSONArray data = reports.getJSONObject(i).optJSONArray("data");
            for (int j = 0; data != null && j < data.length(); j++) {
                if (eventId.equals(data.getJSONObject(j).optString("event_id"))) {
                    found.put(reports.getJSONObject(i));
                }
            }
        }
        return found;
    }

    static String agentStore() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ja_event_cache", 0).getAll().toString();
    }

    static void clickHealthTimeline() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (main.getString(R.string.main_tab_health).equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Fragment health = main.getSupportFragmentManager().findFragmentByTag("health");
        health.getView().findViewById(R.id.rel_timeline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageEventIsStoredAndReported() throws Exception {
        waitFor("the report service asks for its strategy", new Condition() {
            public boolean met() throws Exception {
                return list("analytics_strategy_requests").length() > 0;
            }
        });
        clickHealthTimeline();
        assertTrue(agentStore(), agentStore().contains("health_timeline_click"));

        // The record passes the batch size of the strategy (1); the report goes out within the
        // report interval.
        for (int i = 0; i < 300 && reportsWith("health_timeline_click").length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        JSONArray reports = reportsWith("health_timeline_click");
        assertEquals(list("analytics_reports").toString(), 1, reports.length());
        JSONObject report = reports.getJSONObject(0);
        assertEquals("/m/log/v1", report.getString("path"));
        assertEquals("YOUR_JDMA_SITE_ID", report.getString("std"));

        // The next start sends the agent's stored events to the collector and clears them.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor("the stored event reaches the collector", new Condition() {
            public boolean met() throws Exception {
                return list("analytics_events").toString().contains("health_timeline_click")
                        && !agentStore().contains("health_timeline_click");
            }
        });
    }

    @Test
    public void sevenStoredEventsAllReachTheCollectorInOneStart() throws Exception {
        // sent five at a time: a full batch, then the two left over
        for (int i = 1; i <= 7; i++) {
            AnalyticsAgent.onEvent(RuntimeEnvironment.getApplication(), "stored_event_" + i);
        }
        waitFor("the seven events are stored", new Condition() {
            public boolean met() throws Exception {
                return agentStore().contains("stored_event_7");
            }
        });
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor("all seven events reach the collector", new Condition() {
            public boolean met() throws Exception {
                String sent = list("analytics_events").toString();
                for (int i = 1; i <= 7; i++) {
                    if (!sent.contains("stored_event_" + i) || agentStore().contains("stored_event_" + i)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void storedEventsReachTheCollectorOverHttps() throws Exception {
        final List<String> schemes = new CopyOnWriteArrayList<String>();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (uri.getPath().endsWith("/receiveMobileAppLog.action")) schemes.add(uri.getScheme());
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            AnalyticsAgent.onEvent(RuntimeEnvironment.getApplication(), "stored_event_tls");
            waitFor("the event is stored", new Condition() {
                public boolean met() throws Exception {
                    return agentStore().contains("stored_event_tls");
                }
            });
            Robolectric.buildActivity(LoadingActivity.class).setup();
            waitFor("the event reaches the collector", new Condition() {
                public boolean met() throws Exception {
                    return list("analytics_events").toString().contains("stored_event_tls");
                }
            });
        } finally {
            ProxySelector.setDefault(system);
        }
        assertTrue(schemes.toString(), !schemes.isEmpty() && !schemes.contains("http"));
    }

    @Test
    public void aReportToAServerThatStallsEndsAtItsTimeout() throws Exception {
        // the server takes the connection and never answers
        ServerSocket stalling = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            final StatisHttpPost post = new StatisHttpPost(500, 500, 1, "utf-8", "utf-8", true);
            post.setStrUrl("http://127.0.0.1:" + stalling.getLocalPort() + "/m/log/v1");
            final int[] result = {Integer.MIN_VALUE};
            Thread sender = new Thread(() -> result[0] = post.send());
            sender.setDaemon(true);
            sender.start();
            sender.join(10000);
            assertEquals(StatisHttpPost.SEND_ERR_DEL, result[0]);
        } finally {
            stalling.close();
        }
    }

    @Test
    public void destroyedReportServiceRefreshesNoStrategy() throws Exception {
        waitFor("the app takes the server's strategy for both types", new Condition() {
            public boolean met() throws Exception {
                for (int type = 0; type < 2; type++) {
                    if (RuntimeEnvironment.getApplication().getSharedPreferences("maSdksetting", 0)
                            .getString("sdkstrategy" + type, "").length() == 0) {
                        return false;
                    }
                }
                return true;
            }
        });
        JDMaUtils.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        int asked = list("analytics_strategy_requests").length();
        // past the strategy's refresh cycle (30 minutes)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        Thread.sleep(2000);
        assertEquals(asked, list("analytics_strategy_requests").length());
    }

    @Test
    public void strategyWithoutReportingKeepsNoRecords() throws Exception {
        final JSONObject off = AnalyticsRoutes.defaultStrategy().put("ret", 0);
        synchronized (store) {
            store.put("analytics_strategy", off);
        }
        waitFor("the app takes the server's strategy for exceptions (0) and statistics (1)", new Condition() {
            public boolean met() throws Exception {
                for (int type = 0; type < 2; type++) {
                    String kept = RuntimeEnvironment.getApplication().getSharedPreferences("maSdksetting", 0)
                            .getString("sdkstrategy" + type, "");
                    if (kept.length() == 0 || new JSONObject(kept).getInt("ret") != 0) {
                        return false;
                    }
                }
                return true;
            }
        });
        clickHealthTimeline();
        assertTrue(agentStore(), agentStore().contains("health_timeline_click"));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(25);
        }
        assertEquals(0, reportsWith("health_timeline_click").length());
        assertEquals(0, DBCore.getInstance(RuntimeEnvironment.getApplication()).queryCount("statistic"));
    }
}

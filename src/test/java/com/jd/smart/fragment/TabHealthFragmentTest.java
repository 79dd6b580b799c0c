package com.jd.smart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.HealthTimelineActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.SportsActivity;
import com.jd.smart.activity.ownner_msg.OwnerMsgActivity;
import com.jd.smart.utils.SerializedPrefUtil;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.device.BleHealthDevice;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Health tab: the bound band's steps of today (not yesterday's) show in the sport ring with its calories and
 * distance; a tap on the ring opens the band's sport screen, or first the profile page when the
 * user has none, which then goes on to it. The timeline's further page, from the second before
 * the oldest reading shown, joins the last day when it continues it. A band and a treadmill unbound
 * since leave their cards without their data when the tab shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class TabHealthFragmentTest {

    /** The health tab once it shows the band's sport reading of today (6543 steps, 4321 m, 210 kcal). */
    static Fragment tabShowing(BackendServer server, JSONObject band) throws Exception {
        HealthTestSupport.readingNow(server, band, "sport").put("steps", 6543).put("meters", 4321).put("calories", 210);
        final Fragment tab = HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.texts(tab.getView()), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(tab.getView()).contains("210"), 15000));
        return tab;
    }

    /** The band's walk of yesterday (1000 steps), not today's. */
    static void walkedYesterday(BackendServer server, JSONObject band) throws Exception {
        HealthTestSupport.readingNow(server, band, "sport").put("steps", 1000).put("meters", 700).put("calories", 40)
                .put("times_tamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                        .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)));
    }

    @Test
    public void bandStepsShowAndOpenTheSportScreen() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        // the user's only health device is this band
        JSONObject band = HealthRoutes.bind(server.store(), "BAND01", "81EEDDCCBBAA");
        // yesterday's walk is not today's
        walkedYesterday(server, band);
        final Fragment tab = tabShowing(server, band);
        String shown = HealthTestSupport.texts(tab.getView());
        assertTrue(shown, shown.contains("运动手环") && shown.contains("6543") && shown.contains("4321") && shown.contains("今日运动"));

        HealthTestSupport.connectBle();
        tab.getView().findViewById(R.id.sports_layout).performClick();
        final SportsActivity sports = HealthTestSupport.next(SportsActivity.class);
        assertEquals(band.getString("deviceId"), sports.getIntent().getStringExtra("deviceId"));
        // it shows the band's page once its device list has come
        final String deviceId = band.getString("deviceId");
        assertTrue(HealthTestSupport.waitFor(() -> deviceId.equals(sports.currentTag), 10000));
        // on the screen
        assertTrue(sports.findViewById(R.id.container).getHeight() > 0);
    }

    @Test
    public void withoutABandTheCardShowsNoDayOfExercise() throws Exception {
        HealthTestSupport.healthUser();
        final TabHealthFragment tab = (TabHealthFragment) HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.waitFor(() -> !tab.firstLoad, 15000));
        assertEquals("", ((TextView) tab.getView().findViewById(R.id.tv_Date)).getText().toString());
    }

    @Test
    public void theWaitingMarkerShowsOnTheComingSoonCardsAlone() throws Exception {
        HealthTestSupport.healthUser();
        final TabHealthFragment tab = (TabHealthFragment) HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.waitFor(() -> !tab.firstLoad, 15000));
        android.widget.GridView grid = (android.widget.GridView) tab.getView().findViewById(R.id.unionGridview);
        // the sleep card first, the last one a card to come
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.img_waiting).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.img_waiting).getVisibility());
    }

    @Test
    public void ofTwoBandsTheCardShowsAndOpensTheOneWornToday() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        // the band bound first was last worn yesterday, the second one today
        JSONObject first = HealthRoutes.bind(server.store(), "BAND01", "83EEDDCCBBAA");
        walkedYesterday(server, first);
        JSONObject second = HealthRoutes.bind(server.store(), "BAND01", "84EEDDCCBBAA");
        Fragment tab = tabShowing(server, second);
        tab.getView().findViewById(R.id.sports_layout).performClick();
        final Intent[] started = new Intent[1];
        assertTrue(HealthTestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, 10000));
        assertEquals(second.getString("deviceId"), started[0].getStringExtra("deviceId"));
        // the sport screen's strip shows both bands side by side, not one over the other
        HealthTestSupport.connectBle();
        final android.widget.Gallery strip = (android.widget.Gallery) Robolectric.buildActivity(SportsActivity.class, started[0])
                .setup().get().findViewById(R.id.devicegallery);
        assertTrue(HealthTestSupport.waitFor(() -> strip.getChildCount() >= 2, 10000));
        assertTrue(strip.getChildAt(0).getRight() <= strip.getChildAt(1).getLeft());
    }

    @Test
    public void theSportScreenGivesTheBandTheProfileHeightAndAgeAndKeepsItsLogOffScreen() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        // 201 cm, as the profile page saves it; born 1990-01-01, as healthUser saves it
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990;
        server.store().object("user_detail").put("height", "2.01");
        final BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:EE:82", "band", "BAND01");
        JSONObject device = HealthRoutes.bind(server.store(), "BAND01", band.bleId());
        StandInRadio.put(band);
        try {
            final Fragment tab = tabShowing(server, device);
            HealthTestSupport.connectBle();
            tab.getView().findViewById(R.id.sports_layout).performClick();
            final SportsActivity sports = HealthTestSupport.next(SportsActivity.class);
            // [0][F1][len 5][1][sex][age][height, big-endian]: 201 = 0x00C9
            assertTrue(band.writtenHex().toString(), HealthTestSupport.waitFor(() -> band.written.size() >= 3, 20000));
            String profile = null;
            for (String frame : band.writtenHex()) {
                if (frame.startsWith("00F1")) {
                    profile = frame;
                }
            }
            assertEquals("00C9", profile.substring(12, 16));
            // the age the birthday page shows in 周岁
            assertEquals(String.format("%02X", age), profile.substring(10, 12));
            // the F1 answer, the last of the connection's exchanges, stays in the debug log off screen
            final View root = sports.getWindow().getDecorView();
            assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.withText(root, "收到F1发送回应") != null, 20000));
            assertFalse(HealthTestSupport.withText(root, "收到F1发送回应").isShown());
        } finally {
            StandInRadio.clear();
        }
    }

    @Test
    public void withoutAProfileTheRingOpensTheProfilePageThatGoesOnToTheSportScreen() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject band = HealthRoutes.bind(server.store(), "BAND01", "81EEDDCCBBAA");
        final Fragment tab = tabShowing(server, band);
        // the user has no profile yet
        JSONObject filled = server.store().object("user_detail");
        server.store().put("user_detail", new JSONObject());
        SerializedPrefUtil.clearPrefs(tab.getActivity(), "owner_msg");

        tab.getView().findViewById(R.id.sports_layout).performClick();
        final Intent[] started = new Intent[1];
        assertTrue(HealthTestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, 10000));
        assertEquals(OwnerMsgActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("1", started[0].getStringExtra("flag"));
        assertEquals(SportsActivity.class.getName(), started[0].getStringExtra("activity_name"));
        assertEquals(band.getString("deviceId"), started[0].getStringExtra("deviceId"));

        // the user fills it in there (each row saves its field) and confirms: the band's sport screen opens
        server.store().put("user_detail", filled);
        final OwnerMsgActivity profile = Robolectric.buildActivity(OwnerMsgActivity.class, started[0]).setup().get();
        assertTrue(HealthTestSupport.waitFor(() -> "男".equals(((TextView) profile.findViewById(R.id.tv_sex)).getText().toString()), 10000));
        // the confirm button is reached on the screen, scrolled to
        View confirm = profile.findViewById(R.id.btn_config);
        confirm.requestRectangleOnScreen(new android.graphics.Rect(0, 0, confirm.getWidth(), confirm.getHeight()), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(confirm.getGlobalVisibleRect(new android.graphics.Rect()));
        confirm.performClick();
        Intent sports = shadowOf(profile).getNextStartedActivity();
        assertEquals(SportsActivity.class.getName(), sports.getComponent().getClassName());
        assertEquals(band.getString("deviceId"), sports.getStringExtra("deviceId"));
    }

    @Test
    public void aFurtherTimelinePageGoesOnFromTheOldestShownInTheSameDay() throws Exception {
        // 25 of today's readings a second apart, more than the first page of 20
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject meter = HealthRoutes.bind(server.store(), "GLU001", "34EEDDCCBBAA");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            HealthTestSupport.readingNow(server, meter, "bloodSugar").put("glucose_value", "6.4")
                    .put("measure_time_type", 2).put("times_tamp", iso.format(new Date(now - i * 1000L)));
        }
        final Fragment tab = HealthTestSupport.healthTab();
        tab.getView().findViewById(R.id.rel_timeline).performClick();
        final HealthTimelineActivity timeline = HealthTestSupport.next(HealthTimelineActivity.class);
        final ListView list = (ListView) timeline.findViewById(R.id.lv_timeline);
        assertTrue(HealthTestSupport.waitFor(() -> list.getCount() > 20, 15000));

        list.setSelection(list.getCount() - 1);
        final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        HealthTestSupport.waitFor(() -> rows.getCount() > 25, 15000);
        // the next page starts a second before the oldest shown and joins today: one header, 25 readings
        assertEquals(26, rows.getCount());
    }

    @Test
    public void unboundBandAndTreadmillLeaveTheirCardsWithoutTheirData() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject band = new JSONObject().put("feed_id", "7500").put("deviceId", "health-7500").put("deviceId_ble", "7500EEDDCCBB")
                .put("devicename", "esc手环").put("img_url", "").put("product_uuid", "BAND01").put("app_type", "sport");
        JSONObject treadmill = new JSONObject().put("feed_id", "7501").put("deviceId", "health-7501").put("deviceId_ble", "7501EEDDCCBB")
                .put("devicename", "esc跑步机").put("img_url", "").put("product_uuid", "RUN001").put("app_type", "run");
        server.store().list("health_devices").put(band).put(treadmill);
        HealthTestSupport.readingNow(server, band, "sport").put("steps", 7512);
        HealthTestSupport.readingNow(server, treadmill, "run").put("steps", 7523);
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 1);
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup();
        final Fragment tab = main.get().getSupportFragmentManager().findFragmentByTag("health");
        assertTrue(HealthTestSupport.texts(tab.getView()), HealthTestSupport.waitFor(() -> HealthTestSupport.texts(tab.getView())
                .contains("esc手环") && HealthTestSupport.texts(tab.getView()).contains("7523"), 15000));
        // a long name stops short of its card's day
        for (int[] ids : new int[][] {{R.id.tv_deviceName_sports, R.id.tv_Date}, {R.id.tv_tread_name, R.id.tv_tread_date}})
            assertEquals(ids[1], ((android.widget.RelativeLayout.LayoutParams) tab.getView().findViewById(ids[0]).getLayoutParams()).getRules()[android.widget.RelativeLayout.LEFT_OF]);

        // both unbound (their settings pages' unbind), then the main screen shows again
        server.store().put("health_devices", new JSONArray());
        main.pause().stop().restart().start().resume();
        assertTrue(HealthTestSupport.texts(tab.getView()), HealthTestSupport.waitFor(() -> !HealthTestSupport.texts(tab.getView())
                .matches("(?s).*(esc手环|esc跑步机|7512|7523).*"), 15000));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        tab.getView().findViewById(R.id.sports_layout).performClick();
        tab.getView().findViewById(R.id.tread_layout).performClick();
        HealthTestSupport.waitFor(() -> false, 3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

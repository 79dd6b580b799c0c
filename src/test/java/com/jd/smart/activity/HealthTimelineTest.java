package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.Reply;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Timeline: from the health tab, "健康历程" lists the readings of the user's bound devices
 * (blood sugar, weight and sleep here); a reading of a device no longer bound is not listed.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthTimelineTest {

    @Test
    public void healthTabOpensTimelineOfReadings() throws Exception {
        BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        server.store().put("health_devices", new JSONArray());
        server.store().put("health_readings", new JSONArray());
        JSONObject meter = HealthRoutes.bind(server.store(), "GLU001", "31EEDDCCBBAA");
        JSONObject scale = HealthRoutes.bind(server.store(), "SCALE1", "32EEDDCCBBAA");
        JSONObject monitor = HealthRoutes.bind(server.store(), "SLEEP1", "33EEDDCCBBAA");
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
        JSONArray readings = server.store().list("health_readings");
        readings.put(new JSONObject().put("deviceId", meter.getString("deviceId")).put("app_type", "bloodSugar")
                .put("glucose_value", "6.4").put("measure_time_type", 2).put("times_tamp", now));
        readings.put(new JSONObject().put("deviceId", scale.getString("deviceId")).put("app_type", "physique")
                .put("weight", "68.5").put("body_fat_ratio", "21.0").put("times_tamp", now));
        readings.put(new JSONObject().put("deviceId", monitor.getString("deviceId")).put("app_type", "sleep")
                .put("sleep_total_minutes", "435").put("sleep_deep_minutes", "120").put("sleep_light_minutes", "280")
                .put("sleep_drop_minutes", "20").put("times_tamp", now));
        readings.put(new JSONObject().put("deviceId", "health-gone").put("app_type", "bloodSugar")
                .put("glucose_value", "9.9").put("measure_time_type", 1).put("times_tamp", now));

        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 1);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("health");
        tab.getView().findViewById(R.id.rel_timeline).performClick();
        final HealthTimelineActivity timeline = HealthTestSupport.next(HealthTimelineActivity.class);

        // the rows are laid out as the list is drawn: all of them, and not the reading of a device gone
        assertTrue(HealthTestSupport.texts(timeline), HealthTestSupport.waitFor(() -> {
            String shown = HealthTestSupport.texts(timeline);
            return shown.contains("血糖值6.4mmol/L") && shown.contains("早餐后 血糖") && shown.contains("体重68.5kg")
                    && shown.contains("睡眠7小时15分钟");
        }, 15000));
        assertFalse(HealthTestSupport.texts(timeline).contains("9.9"));
    }

    /**
     * The timeline's back and share buttons show a picture; its readings show on the screen, in the
     * list that pulls to refresh; below them its footer shows only its load-more line and spinner.
     */
    @Test
    public void theTimelinesButtonsAndReadingsShowAboveAFooterOfItsLoadMoreLineOnly() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject scale = HealthRoutes.bind(server.store(), "SCALE1", "32EEDDCCBBAA");
        HealthTestSupport.readingNow(server, scale, "physique").put("weight", "68.5").put("body_fat_ratio", "21.0");
        HealthTestSupport.healthTab().getView().findViewById(R.id.rel_timeline).performClick();
        final HealthTimelineActivity timeline = HealthTestSupport.next(HealthTimelineActivity.class);
        assertTrue(HealthTestSupport.texts(timeline), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(timeline).contains("体重68.5kg") && !timeline.loading, 15000));

        View reading = HealthTestSupport.withText(timeline.getWindow().getDecorView(), "体重68.5kg");
        int[] at = new int[2];
        reading.getLocationInWindow(at);
        assertTrue(at[1] + " of " + timeline.getWindow().getDecorView().getHeight(), reading.isShown()
                && at[1] < timeline.getWindow().getDecorView().getHeight());

        List<String> shown = new ArrayList<String>();
        shownIds(timeline.footerView, shown);
        assertTrue(shown.toString(), shown.isEmpty());
        for (int button : new int[] {R.id.timeline_left, R.id.timeline_right}) {
            ImageView image = (ImageView) timeline.findViewById(button);
            assertTrue(image.isShown() && image.getDrawable() != null);
            assertTrue("on the screen", image.getGlobalVisibleRect(new android.graphics.Rect()));
        }
        // nothing (no spinner) stands between the readings and the buttons
        assertEquals(timeline.findViewById(R.id.srl_refresh).getBottom(), timeline.findViewById(R.id.timeline_left).getTop());
    }

    /** A blood-sugar reading that names no meal time is listed all the same. */
    @Test
    public void aBloodSugarReadingWithoutAMealTimeIsListed() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
        JSONObject reading = new JSONObject().put("measure_time_type", "").put("measure_time", now).put("glucose_value", "5.8");
        final JSONArray entries = new JSONArray().put(new JSONObject().put("timestamp", now).put("data_type", "3")
                .put("datalist", reading.toString()));
        server.on("/h/service/getHealthInfo", request -> Reply.ok(entries));
        try {
            HealthTestSupport.healthTab().getView().findViewById(R.id.rel_timeline).performClick();
            final HealthTimelineActivity timeline = HealthTestSupport.next(HealthTimelineActivity.class);
            assertTrue(HealthTestSupport.texts(timeline), HealthTestSupport.waitFor(
                    () -> HealthTestSupport.texts(timeline).contains("血糖值5.8mmol/L"), 15000));
        } finally {
            new HealthRoutes().register(server);
        }
    }

    /** The names of the visible views under the view that have an id other than the load-more line's and spinner's. */
    private static void shownIds(View view, List<String> shown) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                if (child.getId() != View.NO_ID && child.getId() != R.id.load_more && child.getId() != R.id.progress) {
                    shown.add(child.getResources().getResourceEntryName(child.getId()));
                }
                shownIds(child, shown);
            }
        }
    }
}

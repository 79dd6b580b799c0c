package com.jd.smart.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The other measurement screens, reached from the health tab's grid: today's reading of the
 * user's glucose meter shows on the blood-sugar screen with its grade, the scale's on the
 * body-fat screen with its BMI, last night's sleep on the sleep screen; the treadmill's run of
 * today (from the treadmill ring) on the treadmill screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthMeasurementTest {

    @Test
    public void bloodSugarOfTodayShowsWithItsGrade() throws Exception {
        BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        server.store().object("user_detail").put("sex", "1").put("birthday", "1990-01-01").put("height", "175")
                .put("weight", "70").put("labor_type", "1").put("sport_steps_goal", "10000");
        server.store().put("health_devices", new JSONArray());
        server.store().put("health_readings", new JSONArray());
        JSONObject meter = HealthRoutes.bind(server.store(), "GLU001", "41EEDDCCBBAA");
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
        // after breakfast 7.2 mmol/L: normal (fasting it would be high)
        server.store().list("health_readings").put(new JSONObject().put("deviceId", meter.getString("deviceId"))
                .put("app_type", "bloodSugar").put("glucose_value", "7.2").put("measure_time_type", 2).put("times_tamp", now));
        HealthTestSupport.connectBle();

        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 1);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("health");
        assertTrue(HealthTestSupport.waitFor(() -> row(tab.getView(), "7.2") != null, 15000));
        row(tab.getView(), "7.2").performClick();
        final BloodSugarActivity screen = HealthTestSupport.next(BloodSugarActivity.class);

        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> withText(screen.getWindow().getDecorView(), "早餐后") != null
                        && HealthTestSupport.texts(screen).contains("7.2"), 15000));
        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.texts(screen).contains("正常"));
    }

    @Test
    public void weightOfTodayShowsWithItsBmi() throws Exception {
        BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        server.store().object("user_detail").put("sex", "1").put("birthday", "1990-01-01").put("height", "175")
                .put("weight", "70").put("labor_type", "1").put("sport_steps_goal", "10000");
        server.store().put("health_devices", new JSONArray());
        server.store().put("health_readings", new JSONArray());
        JSONObject scale = HealthRoutes.bind(server.store(), "SCALE1", "42EEDDCCBBAA");
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
        server.store().list("health_readings").put(new JSONObject().put("deviceId", scale.getString("deviceId"))
                .put("app_type", "physique").put("weight", "68.5").put("body_fat_ratio", "21.0").put("times_tamp", now));
        HealthTestSupport.connectBle();

        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 1);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("health");
        assertTrue(HealthTestSupport.waitFor(() -> row(tab.getView(), "体脂秤") != null, 15000));
        row(tab.getView(), "体脂秤").performClick();
        final BodyFatActivity screen = HealthTestSupport.next(BodyFatActivity.class);

        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(screen).contains("体重68.5kg 体脂率21.0% BMI22.4"), 15000));
    }

    @Test
    public void lastNightsSleepShows() throws Exception {
        BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        server.store().object("user_detail").put("sex", "1").put("birthday", "1990-01-01").put("height", "175")
                .put("weight", "70").put("labor_type", "1").put("sport_steps_goal", "10000");
        server.store().put("health_devices", new JSONArray());
        server.store().put("health_readings", new JSONArray());
        JSONObject monitor = HealthRoutes.bind(server.store(), "SLEEP1", "43EEDDCCBBAA");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        server.store().list("health_readings").put(new JSONObject().put("deviceId", monitor.getString("deviceId"))
                .put("app_type", "sleep").put("sleep_start_time", iso.format(stamp.parse(today + " 00:30")))
                .put("sleep_end_time", iso.format(stamp.parse(today + " 07:45"))).put("sleep_total_minutes", "435")
                .put("sleep_deep_minutes", "120").put("sleep_light_minutes", "280").put("sleep_drop_minutes", "20")
                .put("sleep_awake_minutes", "15").put("times_tamp", iso.format(stamp.parse(today + " 07:45"))));
        HealthTestSupport.connectBle();

        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 1);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("health");
        assertTrue(HealthTestSupport.waitFor(() -> row(tab.getView(), "睡眠监测器") != null, 15000));
        row(tab.getView(), "睡眠监测器").performClick();
        final SleepActivity screen = HealthTestSupport.next(SleepActivity.class);

        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(screen).contains("已睡眠7小时15分钟"), 15000));
    }

    @Test
    public void treadmillRunOfTodayShows() throws Exception {
        BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        server.store().object("user_detail").put("sex", "1").put("birthday", "1990-01-01").put("height", "175")
                .put("weight", "70").put("labor_type", "1").put("sport_steps_goal", "10000");
        server.store().put("health_devices", new JSONArray());
        server.store().put("health_readings", new JSONArray());
        JSONObject treadmill = HealthRoutes.bind(server.store(), "RUN001", "44EEDDCCBBAA");
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
        server.store().list("health_readings").put(new JSONObject().put("deviceId", treadmill.getString("deviceId"))
                .put("app_type", "run").put("steps", 5200).put("meters", 4000).put("calories", 300)
                .put("minutes", 30).put("heart_rate", 128).put("times_tamp", now));
        HealthTestSupport.connectBle();

        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 1);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("health");
        assertTrue(HealthTestSupport.waitFor(() -> withText(tab.getView(), "跑步机") != null, 15000));
        tab.getView().findViewById(com.jd.smart.R.id.tread_layout).performClick();
        final TreadmillActivity screen = HealthTestSupport.next(TreadmillActivity.class);

        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(screen).contains("平均心率：128 次/分钟"), 15000));
        String shown = HealthTestSupport.texts(screen);
        assertTrue(shown, shown.contains("5200") && shown.contains("平均时速：8"));
    }

    /** The row of the health tab's grid showing the given text, or null. */
    public static View row(View root, String text) {
        if (root instanceof AdapterView) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (withText(child, text) != null) {
                    return child;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text view whose text contains the given text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

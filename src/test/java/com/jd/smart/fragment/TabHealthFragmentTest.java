package com.jd.smart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.SportsActivity;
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
 * Health tab: the bound band's steps of today show in the sport ring with its calories and
 * distance; a tap on the ring opens the band's sport screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TabHealthFragmentTest {

    @Test
    public void bandStepsShowAndOpenTheSportScreen() throws Exception {
        BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        server.store().object("user_detail").put("sex", "1").put("birthday", "1990-01-01").put("height", "175")
                .put("weight", "70").put("labor_type", "1").put("sport_steps_goal", "10000");
        // the user's only health device is this band
        server.store().put("health_devices", new JSONArray());
        server.store().put("health_readings", new JSONArray());
        JSONObject band = HealthRoutes.bind(server.store(), "BAND01", "81EEDDCCBBAA");
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
        server.store().list("health_readings").put(new JSONObject().put("deviceId", band.getString("deviceId"))
                .put("app_type", "sport").put("steps", 6543).put("meters", 4321).put("calories", 210).put("times_tamp", now));

        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 1);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("health");
        assertTrue(texts(tab.getView()), HealthTestSupport.waitFor(() -> texts(tab.getView()).contains("210"), 15000));
        String shown = texts(tab.getView());
        assertTrue(shown, shown.contains("运动手环") && shown.contains("4321") && shown.contains("今日运动"));

        tab.getView().findViewById(R.id.sports_layout).performClick();
        SportsActivity sports = HealthTestSupport.next(SportsActivity.class);
        assertEquals(band.getString("deviceId"), sports.getIntent().getStringExtra("deviceId"));
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}

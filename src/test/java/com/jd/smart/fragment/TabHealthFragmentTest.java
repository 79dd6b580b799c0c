package com.jd.smart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.jd.smart.R;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.SportsActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Health tab: the bound band's steps of today show in the sport ring with its calories and
 * distance; a tap on the ring opens the band's sport screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TabHealthFragmentTest {

    @Test
    public void bandStepsShowAndOpenTheSportScreen() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        // the user's only health device is this band
        JSONObject band = HealthRoutes.bind(server.store(), "BAND01", "81EEDDCCBBAA");
        HealthTestSupport.readingNow(server, band, "sport").put("steps", 6543).put("meters", 4321).put("calories", 210);

        final Fragment tab = HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.texts(tab.getView()), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(tab.getView()).contains("210"), 15000));
        String shown = HealthTestSupport.texts(tab.getView());
        assertTrue(shown, shown.contains("运动手环") && shown.contains("4321") && shown.contains("今日运动"));

        tab.getView().findViewById(R.id.sports_layout).performClick();
        SportsActivity sports = HealthTestSupport.next(SportsActivity.class);
        assertEquals(band.getString("deviceId"), sports.getIntent().getStringExtra("deviceId"));
    }
}

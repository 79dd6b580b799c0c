package com.jd.smart.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jd.smart.activity.BloodPressureActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.HealthMeasurementTest;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.device.BleHealthDevice;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Background upload: a signed-in user opens the blood-pressure screen from the health tab; the
 * meter's reading is cached in the user's own folder, uploaded to the backend once, and the
 * uploaded cache file dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class BleUploadUtilTest {

    @After
    public void clearRadio() {
        StandInRadio.clear();
    }

    @Test
    public void cachedReadingOfSignedInUserIsUploaded() throws Exception {
        final BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        server.store().object("user_detail").put("sex", "1").put("birthday", "1990-01-01").put("height", "175")
                .put("weight", "70").put("labor_type", "1").put("sport_steps_goal", "10000");
        server.store().put("health_devices", new JSONArray());
        server.store().put("health_readings", new JSONArray());
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:EE:51", "BP meter", "BPM001");
        HealthRoutes.bind(server.store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(133, 84, 72);
        StandInRadio.put(meter);
        HealthTestSupport.connectBle();

        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 1);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("health");
        assertTrue(HealthTestSupport.waitFor(() -> HealthMeasurementTest.row(tab.getView(), "血压计") != null, 15000));
        HealthMeasurementTest.row(tab.getView(), "血压计").performClick();
        HealthTestSupport.next(BloodPressureActivity.class);

        final JSONArray readings = server.store().list("health_readings");
        assertTrue(HealthTestSupport.waitFor(() -> readings.length() > 0, 30000));
        JSONObject reading = readings.getJSONObject(0);
        assertEquals(133, reading.getInt("high_pressure"));
        // the uploaded cache file is gone: the next passes of the upload timer (every 5 s) send nothing
        assertFalse(HealthTestSupport.waitFor(() -> readings.length() > 1, 12000));
    }
}

package com.jd.smart.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.BloodPressureActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.HealthDetailsActivity;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.device.BleHealthDevice;
import com.weltetia.cloud.jbox.DriveScreens;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Background upload: a signed-in user opens the blood-pressure screen from the health tab; the
 * meter's reading is cached in the user's own folder, uploaded to the backend once, and the
 * uploaded cache file dropped. An upload met by an ended session asks once for the sign-in and
 * keeps the reading, which goes up once the same user has signed in again.
 */
@RunWith(RobolectricTestRunner.class)
public class BleUploadUtilTest {

    /** The meter's pages left open stop their upload timers, which would send the next test's readings too. */
    @After
    public void clearRadio() throws Exception {
        StandInRadio.clear();
        DeviceTestSupport.leavePages();
    }

    @Test
    public void cachedReadingOfSignedInUserIsUploaded() throws Exception {
        final BackendServer server = HealthTestSupport.healthUser();
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:EE:51", "BP meter", "BPM001");
        HealthRoutes.bind(server.store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(133, 84, 72);
        StandInRadio.put(meter);
        HealthTestSupport.connectBle();

        final Fragment tab = HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.row(tab.getView(), "血压计") != null, 15000));
        HealthTestSupport.row(tab.getView(), "血压计").performClick();
        HealthTestSupport.next(BloodPressureActivity.class);

        final JSONArray readings = server.store().list("health_readings");
        assertTrue(HealthTestSupport.waitFor(() -> readings.length() > 0, 30000));
        JSONObject reading = readings.getJSONObject(0);
        assertEquals(133, reading.getInt("high_pressure"));
        // the uploaded cache file is gone: the next passes of the upload timer (every 5 s) send nothing
        assertFalse(HealthTestSupport.waitFor(() -> readings.length() > 1, 12000));
    }

    /** The meter opened from the device list (its own page) connects to the meter, so its reading is uploaded. */
    @Test
    public void readingOfMeterOpenedFromItsPageIsUploaded() throws Exception {
        final BackendServer server = HealthTestSupport.healthUser();
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:EE:53", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(server.store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(128, 82, 70);
        StandInRadio.put(meter);
        HealthTestSupport.connectBle();

        DevDetailModel model = HealthTestSupport.bandModel(device);
        model.setStream_type_list(new String[]{"bloodPressure"});
        HealthDetailsActivity.start(Robolectric.buildActivity(MainFragmentActivity.class).setup().get(), model);
        final HealthDetailsActivity page = HealthTestSupport.next(HealthDetailsActivity.class);
        final TextView status = (TextView) page.findViewById(R.id.tv_status);

        final JSONArray readings = server.store().list("health_readings");
        assertTrue(status.getText().toString(), HealthTestSupport.waitFor(() -> readings.length() > 0, 30000));
        assertEquals(128, readings.getJSONObject(0).getInt("high_pressure"));
        assertTrue(HealthTestSupport.waitFor(() -> "已连接".equals(status.getText().toString()), 10000));
    }

    @Test
    public void aReadingMetByAnEndedSessionAsksOnceForTheSignInAndGoesUpAfterIt() throws Exception {
        final BackendServer server = HealthTestSupport.healthUser();
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:EE:54", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(server.store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(131, 83, 71);
        StandInRadio.put(meter);
        HealthTestSupport.connectBle();
        server.on("/h/service/receiveBlueTooth", request -> Reply.error("-4", "会话过期"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodPressureActivity.class)
                .putExtra("deviceId", device.getString("deviceId"));
        try {
            final ActivityController<BloodPressureActivity> screen = Robolectric.buildActivity(BloodPressureActivity.class, intent).setup();
            assertTrue(HealthTestSupport.waitFor(() -> screen.get().isFinishing(), 30000));
            screen.pause().stop().destroy();
            int logins = 0;
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                logins += LoginActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
            }
            assertEquals(1, logins);
        } finally {
            new HealthRoutes().register(server);
        }
        // the same user signs in again and opens the meter's screen: the kept reading goes up
        StandInRadio.clear();
        DriveScreens.logIn("13900000000", "bp000054");
        ActivityController<BloodPressureActivity> again = Robolectric.buildActivity(BloodPressureActivity.class, intent).setup();
        final JSONArray readings = server.store().list("health_readings");
        assertTrue(HealthTestSupport.waitFor(() -> readings.toString().contains("\"high_pressure\":131"), 30000));
        again.pause().stop().destroy();
    }
}

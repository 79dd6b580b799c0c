package com.jd.smart.activity.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.SportsDetailsActivity;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.adddevice.AppendDeviceActivity;
import com.jd.smart.stub.BackendServer;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Add a BLE device: from the add-device page the Bluetooth search finds the stand-in band, a tap
 * on it connects, the band answers the F0 handshake with its product, and the app activates and
 * binds it on the backend, records the bind and opens the band's page.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanActivityTest {

    @After
    public void clearRadio() {
        StandInRadio.clear();
    }

    @Test
    public void scannedBandIsBoundAndOpened() throws Exception {
        BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:EE:41", "band", "BAND01");
        StandInRadio.put(band);
        // the owner's profile is complete, so the device page opens without asking for it
        server.store().object("user_detail").put("sex", "1").put("birthday", "1990-01-01").put("height", "175")
                .put("weight", "70").put("labor_type", "1").put("sport_steps_goal", "10000");
        HealthTestSupport.connectBle();
        Application app = RuntimeEnvironment.getApplication();

        AppendDeviceActivity add = Robolectric.buildActivity(AppendDeviceActivity.class).setup().get();
        add.findViewById(R.id.iv_bluetooth_add).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BleScanActivity.class.getName(), open.getComponent().getClassName());
        final BleScanActivity scan = Robolectric.buildActivity(BleScanActivity.class, open).setup().get();

        // the band shows on the compass as a popup; tapping it connects
        assertTrue(HealthTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null, 10000));
        PopupWindow found = shadowOf(app).getLatestPopupWindow();
        found.getContentView().performClick();

        assertTrue("no bind", HealthTestSupport.waitFor(() -> bound(server, band.bleId()) != null, 20000));
        assertEquals("00F0", band.writtenHex().get(0).substring(0, 4));
        final String feedId = bound(server, band.bleId()).getString("feed_id");
        assertTrue("bind not recorded", HealthTestSupport.waitFor(
                () -> app.getSharedPreferences("pref_bind_records", 0).contains(feedId), 10000));
        String record = app.getSharedPreferences("pref_bind_records", 0).getString(feedId, null);
        assertEquals("BAND01", new JSONObject(record).getString("product_uuid"));

        // the bound band's page opens (after the device detail from the backend)
        final List<String> started = new ArrayList<String>();
        HealthTestSupport.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                started.add(next.getComponent().getClassName());
            }
            return started.contains(SportsDetailsActivity.class.getName());
        }, 15000);
        assertTrue(started.toString(), started.contains(SportsDetailsActivity.class.getName()));
    }

    private static JSONObject bound(BackendServer server, String bleId) {
        try {
            JSONArray devices = server.store().list("health_devices");
            for (int i = 0; i < devices.length(); i++) {
                if (bleId.equalsIgnoreCase(devices.getJSONObject(i).optString("deviceId_ble"))) {
                    return devices.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}

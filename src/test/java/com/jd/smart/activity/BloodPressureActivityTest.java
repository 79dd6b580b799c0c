package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.device.BleHealthDevice;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.List;

/**
 * Blood pressure: the stand-in meter's reading goes over BLE (F0/F2/F1, then the measurement)
 * to the app, which uploads it; it then shows on the blood-pressure screen and in the health
 * history. A meter that is not bound is neither connected nor shown. A reading taken while the
 * screen is open comes with a pull on it (F3).
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void clearRadio() {
        StandInRadio.clear();
    }

    @Test
    public void meterReadingShowsOnScreenAndInHistory() throws Exception {
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:EE:01", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(BackendServer.start().store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(128, 82, 70);
        StandInRadio.put(meter);

        HealthTestSupport.bloodPressureScreen(device, "收缩压128mmHg");
        // the timeline asks the backend once: the upload of the reading lands first
        assertTrue(HealthTestSupport.waitFor(() -> BackendServer.start().store().list("health_readings")
                .toString().contains("\"high_pressure\":128"), 15000));

        final HealthTimelineActivity history = Robolectric.buildActivity(HealthTimelineActivity.class).setup().get();
        // the reading's row, wherever the list's scrolling puts it
        final ListView list = (ListView) history.findViewById(R.id.lv_timeline);
        assertTrue(HealthTestSupport.texts(history), HealthTestSupport.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (HealthTestSupport.texts(list.getAdapter().getView(i, null, list)).contains("128")) {
                    return true;
                }
            }
            return false;
        }, 15000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readingOfUnboundMeterIsNotShown() throws Exception {
        BleHealthDevice bound = new BleHealthDevice("AA:BB:CC:DD:EE:11", "BP meter", "BPM001");
        BleHealthDevice stranger = new BleHealthDevice("AA:BB:CC:DD:EE:22", "other meter", "BPM001");
        JSONObject device = HealthRoutes.bind(BackendServer.start().store(), "BPM001", bound.bleId());
        bound.measureBloodPressure(121, 79, 66);
        stranger.measureBloodPressure(199, 133, 99);
        StandInRadio.put(stranger);
        StandInRadio.put(bound);

        final BloodPressureActivity screen = HealthTestSupport.bloodPressureScreen(device, "收缩压121mmHg");
        String shown = HealthTestSupport.texts(screen);
        assertTrue(shown, !shown.contains("199"));
        assertTrue("the unbound meter was talked to", stranger.written.isEmpty());
        // the meter's name above its picture stands on one line, not a character a line
        assertEquals(1, ((TextView) screen.findViewById(R.id.device_name)).getLineCount());
    }

    @Test
    public void afterComingBackTheMeterIsToldEachThingOnce() throws Exception {
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:EE:31", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(BackendServer.start().store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(117, 76, 64);
        HealthTestSupport.connectBle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodPressureActivity.class)
                .putExtra("deviceId", device.getString("deviceId"));
        final BloodPressureActivity screen = Robolectric.buildActivity(BloodPressureActivity.class, intent)
                .setup().pause().resume().get();
        StandInRadio.put(meter);

        assertTrue(HealthTestSupport.texts(screen),
                HealthTestSupport.waitFor(() -> HealthTestSupport.texts(screen).contains("收缩压117mmHg"), 30000));
        List<String> written = meter.writtenHex();
        assertEquals(written.toString(), new HashSet<String>(written).size(), written.size());
    }

    @Test
    public void aReadingTakenWhileTheScreenIsOpenComesWithAPull() throws Exception {
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:28:50", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(BackendServer.start().store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(126, 81, 70);
        StandInRadio.put(meter);
        final BloodPressureActivity screen = HealthTestSupport.bloodPressureScreen(device, "收缩压126mmHg");

        // the next measurement, taken while the screen is open, is fetched by a pull on it
        meter.measureBloodPressure(137, 87, 71);
        ((PullToRefreshBase<?>) screen.findViewById(R.id.pull_refresh_scrollview)).setRefreshing();
        assertTrue(HealthTestSupport.texts(screen),
                HealthTestSupport.waitFor(() -> HealthTestSupport.texts(screen).contains("收缩压137mmHg"), 15000));
    }

    @Test
    public void aTurnedScreenStillShowsTheReadingsOfItsMeter() throws Exception {
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:81:11", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(BackendServer.start().store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(132, 84, 68);
        StandInRadio.put(meter);
        HealthTestSupport.connectBle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodPressureActivity.class)
                .putExtra("deviceId", device.getString("deviceId"));
        ActivityController<BloodPressureActivity> controller = Robolectric.buildActivity(BloodPressureActivity.class, intent).setup();
        assertTrue(HealthTestSupport.waitFor(() -> BackendServer.start().store().list("health_readings")
                .toString().contains("\"high_pressure\":132"), 30000));
        // the meter gone, the turned screen has only the readings the backend gives it
        StandInRadio.clear();

        final BloodPressureActivity turned = controller.recreate().get();
        assertTrue(HealthTestSupport.texts(turned),
                HealthTestSupport.waitFor(() -> HealthTestSupport.texts(turned).contains("收缩压132mmHg"), 15000));
    }

    @Test
    public void aReadingIsGradedByTheHigherBandOfItsTwoPressures() throws Exception {
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:81:01", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(BackendServer.start().store(), "BPM001", meter.bleId());
        // systolic 150 is mild hypertension, diastolic 85 only high-normal
        meter.measureBloodPressure(150, 85, 70);
        StandInRadio.put(meter);

        String shown = HealthTestSupport.texts(HealthTestSupport.bloodPressureScreen(device, "收缩压150mmHg"));
        assertTrue(shown, shown.contains("轻度高血压") && !shown.contains("正常偏高"));
    }
}

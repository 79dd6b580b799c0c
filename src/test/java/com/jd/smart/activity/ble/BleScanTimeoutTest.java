package com.jd.smart.activity.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jd.smart.R;
import com.jd.smart.activity.HealthDetailsActivity;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.device.BleHealthDevice;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A health device page searches for its device for two minutes; a page left before stops no later
 * search, a device that went off is searched for again for two minutes, and so is a device not
 * yet found when the page comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanTimeoutTest {

    private static boolean scanning(BleService radio) throws Exception {
        Field field = BleService.class.getDeclaredField("scanning");
        field.setAccessible(true);
        return field.getBoolean(radio);
    }

    /** The intent of the meter's page, as the main screen starts it. */
    private static Intent meterPage(JSONObject device) throws Exception {
        DevDetailModel model = HealthTestSupport.bandModel(device);
        model.setStream_type_list(new String[]{"bloodPressure"});
        HealthDetailsActivity.start(Robolectric.buildActivity(MainFragmentActivity.class).setup().get(), model);
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        assertTrue(HealthTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && HealthDetailsActivity.class.getName().equals(started[0].getComponent().getClassName()), 10000));
        return started[0];
    }

    @Test
    public void aPageLeftDoesNotEndTheSearchOfThePageOpenedAfterIt() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        // a meter that is switched off: the page searches for it
        JSONObject device = HealthRoutes.bind(server.store(), "BPM001", "AA:BB:CC:DD:78:50");
        BleService radio = HealthTestSupport.connectBle();
        Intent started = meterPage(device);

        ActivityController<HealthDetailsActivity> first = Robolectric.buildActivity(HealthDetailsActivity.class, started).setup();
        first.get().onBackPressed();
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        // opened again a minute later: its search runs its own two minutes
        Robolectric.buildActivity(HealthDetailsActivity.class, new Intent(started)).setup();
        assertTrue(scanning(radio));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue("the page left before stopped the search", scanning(radio));
    }

    @Test
    public void aMeterThatWentOffIsSearchedForTwoMinutesAgain() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:88:50", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(server.store(), "BPM001", meter.bleId());
        StandInRadio.put(meter);
        BleService radio = HealthTestSupport.connectBle();
        Intent started = meterPage(device);
        HealthDetailsActivity page = Robolectric.buildActivity(HealthDetailsActivity.class, started).setup().get();
        assertTrue(HealthTestSupport.waitFor(() -> !meter.written.isEmpty(), 10000));

        // a minute later the meter switches itself off: its link drops and the page searches again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        StandInRadio.remove(meter.address);
        page.bleClient.b(meter.address);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertTrue("the first search's time-out ended the search for the meter", scanning(radio));
    }

    @Test
    public void aMeterSwitchedOnWhileTheSettingsWereOpenIsConnectedOnReturn() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:98:50", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(server.store(), "BPM001", meter.bleId());
        HealthTestSupport.connectBle();
        ActivityController<HealthDetailsActivity> page = Robolectric.buildActivity(HealthDetailsActivity.class, meterPage(device)).setup();

        // the meter is still off when the user opens the device's settings; it is switched on there
        page.get().findViewById(R.id.iv_right).performClick();
        page.pause().stop();
        StandInRadio.put(meter);
        page.restart().start().resume();
        assertTrue("the page came back without searching for its meter",
                HealthTestSupport.waitFor(() -> !meter.written.isEmpty(), 10000));
        StandInRadio.remove(meter.address);
    }
}

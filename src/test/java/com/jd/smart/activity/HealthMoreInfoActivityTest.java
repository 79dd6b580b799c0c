package com.jd.smart.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.device.BleHealthDevice;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * More information on a reading: on the blood-pressure screen the grade of the meter's reading
 * opens the advice for those values from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthMoreInfoActivityTest {

    @After
    public void clearRadio() {
        StandInRadio.clear();
    }

    @Test
    public void gradeOfReadingOpensItsAdvice() throws Exception {
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:EE:91", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(BackendServer.start().store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(145, 92, 70);
        StandInRadio.put(meter);

        final BloodPressureActivity screen = HealthTestSupport.bloodPressureScreen(device, "收缩压145mmHg");

        // the grade above the reading's values
        View values = HealthTestSupport.withText(screen.getWindow().getDecorView(), "收缩压145mmHg");
        ((View) values.getParent()).findViewById(R.id.quality_prompty).performClick();
        final HealthMoreInfoActivity more = HealthTestSupport.next(HealthMoreInfoActivity.class);
        final WebView page = (WebView) more.findViewById(R.id.webview);
        assertTrue(HealthTestSupport.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000));
        String advice = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(advice, advice.contains("145/92") && advice.contains("轻度高血压"));
    }
}

package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.jd.smart.R;
import com.jd.smart.fragment.addDevice.BindFailFragment;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.device.LanDevice;
import com.jd.smart.utils.FileUtils2;
import com.zbar.lib.android.ScanFromHome;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * A wrong Wi-Fi password: the stand-in device stays off the network, nothing is found, and when
 * the time is up the flow ends on the failure page.
 */
@RunWith(RobolectricTestRunner.class)
public class BindFailureTest {
    @Rule
    public final TestRule host = AddDeviceSupport.host();

    @Test
    public void wrongPasswordEndsOnTheFailurePage() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        try (LanDevice device = new LanDevice("AA:BB:CC:00:11:33", "JDW113", "HomeNet", "right-pass")) {
            AddDeviceActivity activity = AddDeviceSupport.openAddDevice("JDW113", "智能插座");
            AddDeviceSupport.enterPasswordAndGoOn(activity, "wrong-pass");
            long end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertFalse(device.isJoined());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
            Object page = ((com.jd.smart.adapter.FragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertTrue("failure page shown, was " + page, page instanceof BindFailFragment);
            assertEquals("", device.getFeedId());
        }
    }

    @Test
    public void olderPagesTimeoutIsRecordedAsAScannedProduct() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        // from the card home: the scan button, then the purifier's code (a product without the step pages)
        Intent step = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("s=", "JDW121" + "secret-1"), Step21Activity.class);
        // the host leaves the page when the test ends: a configuration whose thread started after the time limit stops then
        Step21Activity activity = AddDeviceSupport.open(Step21Activity.class, step);
        ((EditText) activity.findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
        activity.findViewById(R.id.btn_config).performClick();
        // no device is found within the time limit: the configuration's record reaches the backend
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        final JSONObject[] record = new JSONObject[1];
        AddDeviceSupport.waitFor(() -> {
            JSONArray records = BackendServer.start().store().list("config_records");
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = new JSONObject(records.getJSONObject(i).optString("jsonParams", "{}"));
                if ("JDW121".equals(r.optString("productUuid")) && "设备发现超时".equals(r.optString("errorLog"))) {
                    record[0] = r;
                }
            }
            return record[0] != null;
        }, 10);
        // it came from the scan screen (source 1)
        assertEquals(1, record[0].optInt("bindType", -1));
    }

    @Test
    public void anUnreadableKeptRecordLeavesTheOthersToBeUploaded() throws Exception {
        // a record kept on the phone when its upload failed, and beside it one that cannot be read
        final File kept = WifiConfigUploader.saveWifiConfig(new JSONObject().put("productUuid", "JDW113").toString());
        assertTrue(kept.exists());
        File unreadable = new File(kept.getParentFile(), "1.wifidata");
        FileUtils2.writeFile("not a record", unreadable.getAbsolutePath());
        try {
            // the next start uploads what it can read and drops it once the backend took it
            WifiConfigUploader.create("", 0).uploadPending();
            AddDeviceSupport.waitFor(() -> !kept.exists(), 10);
        } finally {
            unreadable.delete();
        }
    }
}

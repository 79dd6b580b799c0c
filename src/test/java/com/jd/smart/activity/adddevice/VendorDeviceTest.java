package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceDataEditActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.stub.AddDeviceRoutes;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.VendorCloud;
import com.jd.smart.stub.device.VendorDevice;
import com.zbar.lib.android.ScanFromHome;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A vendor appliance's code: the vendor SDK puts the appliance on the home Wi-Fi through its own
 * access point (the 0x5A5A exchange with the stand-in appliance), it comes online at the vendor
 * cloud, and the user adds it: it is bound there and on the backend, and is among the user's devices.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorDeviceTest {
    static final String SN = "SN000000000000000000000000000077";
    static final String AP = "vendor_ac_0077";

    @Rule
    public final TestRule host = AddDeviceSupport.host();

    @Test
    public void vendorCodeConfiguresAndBindsTheAppliance() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        ScanResult router = new ScanResult();
        router.SSID = "HomeNet";
        router.capabilities = "[WPA2-PSK-CCMP][ESS]";
        WifiManager wifi = (WifiManager) JDApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(router));
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"HomeNet\"";
        int homeNet = wifi.addNetwork(saved);
        try (VendorDevice appliance = new VendorDevice(SN, AP, (byte) 0xAC, "HomeNet", "pass-1234")) {
            // from the card home: the scan button, then the appliance's code (its access point and serial)
            Intent step = ScanFromHome.scan(ScanFromHome.open(),
                    "http://www.branoro.com/vendor_ac/index.html?cd=" + SN + "&SSID=" + AP, Step21Activity.class);
            final Step21Activity activity = Robolectric.buildActivity(Step21Activity.class, step).setup().get();
            ((EditText) activity.findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
            // the user joins the appliance's access point in the settings, then starts
            AddDeviceSupport.onWifi(AP);
            activity.findViewById(R.id.btn_config).performClick();
            AddDeviceSupport.waitFor(() -> {
                ListView list = (ListView) activity.findViewById(R.id.lv_not_added);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }, 40);
            assertEquals("HomeNet", appliance.getGivenSsid());
            assertEquals("pass-1234", appliance.getGivenPassword());
            assertEquals(2, appliance.getGivenEncryptMode());
            assertTrue(appliance.isOnline());
            assertEquals("the phone is not back on the router", homeNet, (int) shadowOf(wifi).getLastEnabledNetwork().first);
            assertNotEquals("the SDK gave it an id", "0", appliance.getDeviceId());

            // its row (after the list's padding header) is tapped: bound by its id, then named
            ListView list = (ListView) activity.findViewById(R.id.lv_not_added);
            list.getAdapter().getView(1, null, list).findViewById(R.id.rl_container).performClick();
            String feedId = ScanFromHome.started(activity, DeviceDataEditActivity.class).getStringExtra("feed_id");
            assertTrue(VendorCloud.isBound(appliance.getDeviceId()));
            assertNotNull(DeviceTestSupport.device(feedId));
            assertEquals(appliance.getDeviceId(), DeviceTestSupport.device(feedId).getString("device_id"));
        }
    }

    @Test
    public void bindRefusedWithoutAnErrorTextIsReported() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        final BackendServer server = BackendServer.start();
        // the backend refuses the bind with its error field null
        server.on("/c/service/activeBind", request -> Reply.json(new JSONObject().put("status", "2002").put("error", JSONObject.NULL)));
        try (VendorDevice appliance = new VendorDevice(SN, AP, (byte) 0xAC, "HomeNet", "pass-1234")) {
            AddDeviceSupport.tapFoundDevice(configure("pass-1234"), 40);
            // the failed bind's record reaches the backend
            AddDeviceSupport.waitForFailedBindRecord(server, "2002");
        } finally {
            new AddDeviceRoutes().register(server);
        }
    }

    @Test
    public void routerPasswordWithAnAccentedLetterReachesTheAppliance() throws Exception {
        String password = "p\u00e4ss-1234";
        AddDeviceSupport.onWifi("HomeNet");
        try (VendorDevice appliance = new VendorDevice(SN, AP, (byte) 0xAC, "HomeNet", password)) {
            configure(password);
            AddDeviceSupport.waitFor(() -> appliance.getGivenPassword() != null, 40);
            assertEquals(password, appliance.getGivenPassword());
        }
    }

    /** The appliance's code scanned from the card home, the router's password typed, and the configuration started on its access point. */
    private static Step21Activity configure(String password) throws Exception {
        Intent step = ScanFromHome.scan(ScanFromHome.open(),
                "http://www.branoro.com/vendor_ac/index.html?cd=" + SN + "&SSID=" + AP, Step21Activity.class);
        Step21Activity activity = Robolectric.buildActivity(Step21Activity.class, step).setup().get();
        ((EditText) activity.findViewById(R.id.et_wifi_passwd)).setText(password);
        AddDeviceSupport.onWifi(AP);
        activity.findViewById(R.id.btn_config).performClick();
        return activity;
    }
}

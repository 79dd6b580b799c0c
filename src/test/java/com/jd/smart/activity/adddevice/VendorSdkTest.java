package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jd.smart.R;
import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.activity.adddevice.fragment.ConfigTimeOutFragment;
import com.jd.smart.stub.device.VendorDevice;
import com.zbar.lib.android.CaptureActivity;
import com.zbar.lib.android.ScanFromHome;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The vendor SDK's rules on the app's vendor path: a one-type code of a multicast device is refused
 * before the vendor cloud is asked (requestModel); while configuring (configureDevice) only the
 * appliance of the code's access point is taken, and when the time is up the page's stop ends it,
 * so that the next try configures the appliance; a try without a password puts the appliance on
 * the open network.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorSdkTest {
    @Rule
    public final TestRule host = AddDeviceSupport.host();

    @Test
    public void oneTypeMulticastCodeIsRefused() throws Exception {
        CaptureActivity scan = ScanFromHome.open();
        new QrCodeScanHandler(scan, null, null).handleScanResult(
                "http://qrcode.branoro.com/index.html?v=1&type=0000AC21338000724&mode=1&tsn=0000AC2133800072468021413001");
        AddDeviceSupport.waitFor(() -> "二维码信息不正确，请重新扫描".equals(ShadowToast.getTextOfLatestToast()), 15);
        assertNull("no step opened", shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void afterTheTimeLimitTheNextTryConfiguresTheAppliance() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        String code = "http://www.branoro.com/vendor_ac/index.html?cd=" + VendorDeviceTest.SN + "&SSID=" + VendorDeviceTest.AP;
        try (VendorDevice other = new VendorDevice("SN000000000000000000000000000079", "vendor_ac_0079", (byte) 0xAC, "HomeNet", "pass-1234")) {
            Step21Activity first = configure(code);
            // another appliance answers the SDK's discovery rounds: it is not the code's
            AddDeviceSupport.waitFor(() -> other.getRequests() >= 2, 15);
            assertNull(first.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(first.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ConfigTimeOutFragment);
            Thread.sleep(500);
            int asked = other.getRequests();
            Thread.sleep(2500);
            assertEquals("the SDK stopped looking", asked, other.getRequests());
            assertEquals("0", other.getDeviceId());
        }
        // the user switches the appliance on and scans its code again
        AddDeviceSupport.onWifi("HomeNet");
        try (VendorDevice appliance = new VendorDevice(VendorDeviceTest.SN, VendorDeviceTest.AP, (byte) 0xAC, "HomeNet", "pass-1234")) {
            final Step21Activity again = configure(code);
            AddDeviceSupport.waitFor(() -> again.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null, 40);
            assertTrue(appliance.isOnline());
            assertEquals("pass-1234", appliance.getGivenPassword());
        }
    }

    @Test
    public void withoutPasswordTheApplianceJoinsTheOpenNetwork() throws Exception {
        AddDeviceSupport.onWifi("OpenNet");
        try (VendorDevice appliance = new VendorDevice(VendorDeviceTest.SN, VendorDeviceTest.AP, (byte) 0xAC, "OpenNet", "")) {
            Intent step = ScanFromHome.scan(ScanFromHome.open(),
                    "http://www.branoro.com/vendor_ac/index.html?cd=" + VendorDeviceTest.SN + "&SSID=" + VendorDeviceTest.AP, Step21Activity.class);
            Step21Activity activity = Robolectric.buildActivity(Step21Activity.class, step).setup().get();
            AddDeviceSupport.onWifi(VendorDeviceTest.AP);
            activity.findViewById(R.id.btn_config).performClick();
            AddDeviceSupport.waitFor(appliance::isOnline, 40);
            assertEquals("", appliance.getGivenPassword());
            assertEquals("no security", 0, appliance.getGivenEncryptMode());
        }
    }

    /** Scans the code from the card home, types the password, joins the code's access point and starts. */
    private static Step21Activity configure(String code) throws Exception {
        Intent step = ScanFromHome.scan(ScanFromHome.open(), code, Step21Activity.class);
        Step21Activity activity = Robolectric.buildActivity(Step21Activity.class, step).setup().get();
        ((EditText) activity.findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
        AddDeviceSupport.onWifi(VendorDeviceTest.AP);
        activity.findViewById(R.id.btn_config).performClick();
        return activity;
    }
}

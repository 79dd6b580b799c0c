package com.branoro.msmartsdk.common.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.jd.smart.JDApplication;
import com.jd.smart.stub.device.VendorDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The vendor SDK finds a vendor appliance on the LAN: its signed, AES-encrypted 0x5A5A discovery
 * request is answered by the stand-in appliance, and the answer's frame is checked, decrypted and
 * read into the device (serial, access point name, type, address).
 */
@RunWith(RobolectricTestRunner.class)
public class VendorDiscoveryTest {

    @Test
    public void applianceOnTheLanIsFound() throws Exception {
        MSmartSDK.getInstance().initSDKWithAppID(JDApplication.getInstance(), "1001", "YOUR_APP_KEY", "1");
        final CountDownLatch found = new CountDownLatch(1);
        final DataDevice[] device = new DataDevice[1];
        RequestCallback<Bundle> listener = new RequestCallback<Bundle>() {
            @Override
            public void onComplete(Bundle result) {
                List<DataDevice> list = (List<DataDevice>) result.getSerializable("result_list");
                if (list != null && !list.isEmpty()) {
                    device[0] = list.get(0);
                    found.countDown();
                }
            }

            @Override
            public void onError(MSmartError error) {
            }
        };
        try (VendorDevice appliance = new VendorDevice("SN000000000000000000000000000042", "vendor_ac_0042", (byte) 0xAC)) {
            BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, listener, null);
            BroadcastManager.getInstance().startScan();
            try {
                found.await(10, TimeUnit.SECONDS);
            } finally {
                BroadcastManager.getInstance().stopScan();
                BroadcastManager.getInstance().unregisterListener(listener);
            }
            assertNotNull("the appliance answered", device[0]);
            assertEquals("SN000000000000000000000000000042", device[0].getSN());
            assertEquals("vendor_ac_0042", device[0].getSSID());
            assertEquals((byte) 0xAC, device[0].getType());
            assertEquals(Util.getDeviceTypeFromSSID("vendor_ac_0042"), device[0].getType());
            assertEquals("127.0.0.1", device[0].getIP());
        }
    }
}

package com.jd.smart.activity.gateaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.ChooseGWActivity;
import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Store;
import com.zbar.lib.android.CaptureActivity;
import com.zbar.lib.android.ScanFromHome;
import com.jd.smart.stub.device.LanGateway;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Choose a gateway and add a sub-device: the gateways that take the product are listed, the
 * chosen one's sub-device kinds come next, a QR kind opens the scan screen for it, and the
 * sub-device's code there leads to its add page.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySubDeviceTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static Intent waitStarted(final Activity activity, final Class<?> wanted) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && wanted.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void chosenGatewayTakesTheDoorContactFromItsCode() throws Exception {
        Store store = BackendServer.start().store();
        synchronized (store) {
            store.list("devices").put(new JSONObject().put("feed_id", "900001").put("device_name", "客厅网关")
                    .put("product_uuid", "JDGWHB").put("status", "1"));
        }
        // from the card home: the scan button, then the door contact's code leads to the gateway choice
        Intent choose = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("g=", "JDGW01AABBCCDDEEFF"), ChooseGWActivity.class);
        final ChooseGWActivity chooser = Robolectric.buildActivity(ChooseGWActivity.class, choose).setup().get();
        final ListView gateways = (ListView) chooser.findViewById(R.id.lv_cg);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gateways.getAdapter().getCount() == 1;
            }
        });
        gateways.performItemClick(null, 0, 0);
        Intent list = waitStarted(chooser, GateawayDevListUI.class);
        assertEquals("900001", ((GateMsgModel) list.getSerializableExtra("gate")).getFeed_id());

        final GateawayDevListUI kinds = Robolectric.buildActivity(GateawayDevListUI.class, list).setup().get();
        final ListView kindList = (ListView) kinds.findViewById(R.id.gateaway_dev_lv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return kindList.getAdapter() != null && kindList.getAdapter().getCount() == 2;
            }
        });
        kindList.performItemClick(null, 0, 0);
        Intent scan = waitStarted(kinds, CaptureActivity.class);
        GateMsgModel gate = (GateMsgModel) scan.getSerializableExtra("gate");
        assertEquals("3", gate.getProtocol());
        assertEquals("JDGW01", gate.getSub_product_uuid());

        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        String code = "https://smart.example/download?g=" + URLEncoder.encode(
                Base64.encodeToString("JDGW01AABBCCDDEEFF".getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        new QrCodeScanHandler(capture, null, gate).handleScanResult(code);
        Intent door = waitStarted(capture, AddDoorContactUI.class);
        assertEquals("AABBCCDDEEFF", door.getStringExtra("sub_mac"));
        assertEquals("JDGW01", door.getStringExtra("sub_uuid"));

        // the gateway on the LAN takes the door contact: it is activated, given its feed and bound
        try (final LanGateway gw = new LanGateway("AA:00:00:00:00:01", "JDGWHB", "900001", "AABBCCDDEEFF", "JDGW01")) {
            AddDoorContactUI add = Robolectric.buildActivity(AddDoorContactUI.class, door).setup().get();
            add.findViewById(R.id.btn_add_door).performClick();
            assertTrue("the door contact was not bound", com.jd.smart.activity.DeviceTestSupport.waitFor(() -> !gw.getSubFeedId().isEmpty()
                    && com.jd.smart.activity.DeviceTestSupport.device(gw.getSubFeedId()) != null, 20000));
            assertEquals("门磁", com.jd.smart.activity.DeviceTestSupport.device(gw.getSubFeedId()).getString("device_name"));
        }
    }

    @Test
    public void searchedSubDeviceIsActivatedAndBound() throws Exception {
        Store store = BackendServer.start().store();
        synchronized (store) {
            store.list("devices").put(new JSONObject().put("feed_id", "900002").put("device_name", "卧室网关")
                    .put("product_uuid", "JDGWHB").put("status", "1"));
        }
        try (LanGateway gw = new LanGateway("AA:00:00:00:00:02", "JDGWHB", "900002", "112233445566", "JDGW02")) {
            // from the card home: the scan button, then the sensor's code leads to the gateway choice
            Intent choose = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("g=", "JDGW02112233445566"), ChooseGWActivity.class);
            final ChooseGWActivity chooser = Robolectric.buildActivity(ChooseGWActivity.class, choose).setup().get();
            final ListView gateways = (ListView) chooser.findViewById(R.id.lv_cg);
            waitFor(() -> gateways.getAdapter().getCount() > 0);
            int g = 0;
            while (!"900002".equals(((com.jd.smart.activity.gateaway.util.ChooseGWModel) gateways.getAdapter().getItem(g)).getFeed_id())) {
                g++;
            }
            gateways.performItemClick(null, g, g);
            final GateawayDevListUI kinds = Robolectric.buildActivity(GateawayDevListUI.class, waitStarted(chooser, GateawayDevListUI.class)).setup().get();
            final ListView kindList = (ListView) kinds.findViewById(R.id.gateaway_dev_lv);
            waitFor(() -> kindList.getAdapter() != null && kindList.getAdapter().getCount() == 2);
            // the sensor is added by searching
            kindList.performItemClick(null, 1, 1);
            SearchSubDeviceUI search = Robolectric.buildActivity(SearchSubDeviceUI.class, waitStarted(kinds, SearchSubDeviceUI.class)).setup().get();
            search.findViewById(R.id.search_sb).performClick();
            final GWScanResultUI found = Robolectric.buildActivity(GWScanResultUI.class, waitStarted(search, GWScanResultUI.class)).setup().get();
            final ListView notAdded = (ListView) found.findViewById(R.id.lv_not_added);
            waitFor(() -> notAdded.getAdapter().getCount() == 1);

            notAdded.getAdapter().getView(0, null, notAdded).findViewById(R.id.iv_add).performClick();
            final ListView added = (ListView) found.findViewById(R.id.lv_added);
            assertTrue("the sensor was not added", com.jd.smart.activity.DeviceTestSupport.waitFor(() -> added.getAdapter().getCount() == 1
                    && !gw.getSubFeedId().isEmpty() && com.jd.smart.activity.DeviceTestSupport.device(gw.getSubFeedId()) != null, 20000));
            assertEquals("人体传感器", com.jd.smart.activity.DeviceTestSupport.device(gw.getSubFeedId()).getString("device_name"));
        } finally {
            // the other test chooses among the user's gateways: this one is not left for it
            synchronized (store) {
                org.json.JSONArray devices = store.list("devices");
                for (int i = devices.length() - 1; i >= 0; i--) {
                    if ("900002".equals(devices.getJSONObject(i).optString("feed_id"))) {
                        devices.remove(i);
                    }
                }
            }
        }
    }
}

package com.jd.smart.activity.gateaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.ChooseGWActivity;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.MyDeviceActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.activity.adddevice.AddDeviceSupport;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Store;
import com.zbar.lib.android.CaptureActivity;
import com.jd.smart.view.dslv.DragSortListView;
import com.zbar.lib.android.ScanFromHome;
import com.jd.smart.stub.device.LanDevice;
import com.jd.smart.stub.device.LanGateway;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A gateway added from its own code, like a Wi-Fi device, then chosen to add a sub-device: the
 * gateways that take the product are listed, the chosen one's sub-device kinds come next, a QR
 * kind opens the scan screen for it, and the sub-device's code there leads to its add page; a search's done row closes the search page too.
 * A gateway deleted later takes its sub-devices with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySubDeviceTest {

    @Rule
    public final TestRule host = AddDeviceSupport.host();

    @After
    public void leavePages() throws Exception {
        DeviceTestSupport.leavePages();
    }

    @Test
    public void chosenGatewayTakesTheDoorContactFromItsCode() throws Exception {
        Store store = BackendServer.start().store();
        // the gateway's own code leads to its Wi-Fi configuration (not to a gateway choice); it joins
        // the home network as the Wi-Fi devices do, is found and bound as 智能网关
        AddDeviceSupport.onWifi("HomeNet");
        final String feed;
        try (final LanDevice joining = new LanDevice("AA:00:00:00:00:01", "JDGWHB", "HomeNet", "pass-1234")) {
            Intent step = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("p=", "JDGWHB"), AddDeviceActivity.class);
            AddDeviceActivity configuring = AddDeviceSupport.open(AddDeviceActivity.class, step);
            AddDeviceSupport.enterPasswordAndGoOn(configuring, "pass-1234");
            AddDeviceSupport.waitFor(() -> !joining.getFeedId().isEmpty() && DeviceTestSupport.device(joining.getFeedId()) != null, 30);
            feed = joining.getFeedId();
            AddDeviceSupport.leave(configuring);
        }
        assertEquals("智能网关", DeviceTestSupport.device(feed).getString("device_name"));
        // then renamed among the user's devices
        synchronized (store) {
            DeviceTestSupport.device(feed).put("device_name", "客厅网关");
        }
        // a gateway product without a picture
        JSONObject product = store.object("products").getJSONObject("JDGWHB");
        Object img = product.remove("img_url");
        // from the card home: the scan button, then the door contact's code leads to the gateway choice
        Intent choose = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("g=", "JDGW01AABBCCDDEEFF"), ChooseGWActivity.class);
        final ChooseGWActivity chooser = Robolectric.buildActivity(ChooseGWActivity.class, choose).setup().get();
        final ListView gateways = (ListView) chooser.findViewById(R.id.lv_cg);
        AddDeviceSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gateways.getAdapter().getCount() == 1;
            }
        }, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("the gateway row is not shown", 1, gateways.getChildCount());
        assertEquals("客厅网关", ((TextView) gateways.getChildAt(0).findViewById(R.id.cg_title)).getText().toString());
        // its row shows the code's device_perch background, with no picture drawn over it
        Object drawn = ((android.widget.ImageView) gateways.getChildAt(0).findViewById(R.id.cg_header)).getDrawable();
        product.put("img_url", img);
        assertEquals(null, drawn);
        gateways.performItemClick(null, 0, 0);
        Intent list = ScanFromHome.started(chooser, GateawayDevListUI.class);
        assertEquals(feed, ((GateMsgModel) list.getSerializableExtra("gate")).getFeed_id());

        final GateawayDevListUI kinds = Robolectric.buildActivity(GateawayDevListUI.class, list).setup().get();
        final ListView kindList = (ListView) kinds.findViewById(R.id.gateaway_dev_lv);
        AddDeviceSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return kindList.getAdapter() != null && kindList.getAdapter().getCount() == 2;
            }
        }, 10);
        kindList.performItemClick(null, 0, 0);
        Intent scan = ScanFromHome.started(kinds, CaptureActivity.class);
        GateMsgModel gate = (GateMsgModel) scan.getSerializableExtra("gate");
        assertEquals("3", gate.getProtocol());
        assertEquals("JDGW01", gate.getSub_product_uuid());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        new QrCodeScanHandler(capture, null, gate).handleScanResult(ScanFromHome.productCode("g=", "JDGW01AABBCCDDEEFF"));
        Intent door = ScanFromHome.started(capture, AddDoorContactUI.class);
        assertEquals("AABBCCDDEEFF", door.getStringExtra("sub_mac"));
        assertEquals("JDGW01", door.getStringExtra("sub_uuid"));

        // the gateway on the LAN takes the door contact: it is activated, given its feed and bound
        try (final LanGateway gw = new LanGateway("AA:00:00:00:00:01", "JDGWHB", feed, "AABBCCDDEEFF", "JDGW01")) {
            final AddDoorContactUI add = Robolectric.buildActivity(AddDoorContactUI.class, door).setup().get();
            // the page shows the product's manual
            assertTrue("no manual shown", com.jd.smart.activity.DeviceTestSupport.waitFor(
                    () -> add.findViewById(R.id.operation_webview).getVisibility() == android.view.View.VISIBLE, 10000));
            add.findViewById(R.id.btn_add_door).performClick();
            assertTrue("the door contact was not bound", com.jd.smart.activity.DeviceTestSupport.waitFor(() -> !gw.getSubFeedId().isEmpty()
                    && com.jd.smart.activity.DeviceTestSupport.device(gw.getSubFeedId()) != null, 20000));
            assertEquals("门磁", com.jd.smart.activity.DeviceTestSupport.device(gw.getSubFeedId()).getString("device_name"));
            // My devices lists both the gateway and the door contact
            final ListAdapter rows = ((DragSortListView) Robolectric.buildActivity(MyDeviceActivity.class).setup().get()
                    .findViewById(R.id.list_view)).getInputAdapter();
            assertTrue("the gateway and its door contact are not listed", DeviceTestSupport.waitFor(() -> {
                java.util.Set<String> listed = new java.util.HashSet<>();
                for (int i = 0; i < rows.getCount(); i++) {
                    listed.add(((DevDetailModel) rows.getItem(i)).getFeed_id());
                }
                return listed.contains(feed) && listed.contains(gw.getSubFeedId());
            }, 15000));
            // the flow done, Back from the gateway's page finds no gateway chooser left under it
            assertTrue("the chooser stays", chooser.isFinishing());

            // the same door contact again: it is bound already, the repeat-bind page says so
            AddDoorContactUI again = Robolectric.buildActivity(AddDoorContactUI.class, door).setup().get();
            again.findViewById(R.id.btn_add_door).performClick();
            RepeatBindUI repeat = Robolectric.buildActivity(RepeatBindUI.class, ScanFromHome.started(again, RepeatBindUI.class)).setup().get();
            // its service line is there to be found and called
            android.view.ViewGroup call = (android.view.ViewGroup) repeat.findViewById(R.id.connect_sp);
            assertEquals("4000000000", ((TextView) call.getChildAt(0)).getText().toString());
            call.performClick();
            assertEquals("tel:4000000000", shadowOf(repeat).getNextStartedActivity().getData().toString());
        }
    }

    @Test
    public void gatewayRenamedFromItsWebPageAddsSubDevicesUnderItsNewName() throws Exception {
        Store store = BackendServer.start().store();
        synchronized (store) {
            store.list("user_devices").put(new JSONObject(DeviceTestSupport.device("1002").toString()).put("feed_id", "900007")
                    .put("device_id", "dev900007").put("device_name", "餐厅网关").put("product_uuid", "JDGWHB"));
        }
        try {
            final com.jd.smart.activity.ModelDetailActivity page = Robolectric.buildActivity(com.jd.smart.activity.ModelDetailActivity.class,
                    new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.jd.smart.activity.ModelDetailActivity.class)
                            .putExtra("feed_id", "900007")).setup().get();
            assertTrue("the web page was not loaded", DeviceTestSupport.waitFor(() -> bridge(page) != null, 15000));
            // renamed in its settings, which are then left
            page.findViewById(R.id.button4).performClick();
            DeviceSettingActivity settings = DeviceTestSupport.next(page, DeviceSettingActivity.class);
            settings.findViewById(R.id.ads_edit_name).performClick();
            final com.jd.smart.activity.DeviceDataEditActivity edit = DeviceTestSupport.next(settings, com.jd.smart.activity.DeviceDataEditActivity.class);
            ((TextView) edit.findViewById(R.id.et_device_name)).setText("餐厅主网关");
            edit.findViewById(R.id.btn_cancel).performClick();
            assertTrue("the name was not saved", DeviceTestSupport.waitFor(edit::isFinishing, 10000));
            shadowOf(settings).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            settings.findViewById(R.id.iv_left).performClick();
            shadowOf(page).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
            // the page's script adds a sub-device: the gateway goes on under its new name
            bridge(page)._handleMessageFromJs("{\"type\":\"addSubDevice\"}", null, null, null, null);
            Intent list = ScanFromHome.started(page, GateawayDevListUI.class);
            assertEquals("餐厅主网关", ((GateMsgModel) list.getSerializableExtra("gate")).getDevice_name());
        } finally {
            synchronized (store) {
                JSONArray devices = store.list("user_devices");
                for (int i = devices.length() - 1; i >= 0; i--) {
                    if ("900007".equals(devices.getJSONObject(i).optString("feed_id"))) {
                        devices.remove(i);
                    }
                }
            }
        }
    }

    static com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge bridge(com.jd.smart.activity.ModelDetailActivity page) {
        android.webkit.WebView web = DeviceTestSupport.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        return web == null ? null : (com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge");
    }

    @Test
    public void searchedSubDeviceIsActivatedAndBound() throws Exception {
        Store store = BackendServer.start().store();
        synchronized (store) {
            store.list("user_devices").put(new JSONObject().put("feed_id", "900002").put("device_name", "卧室网关")
                    .put("product_uuid", "JDGWHB").put("status", "1").put("streams", new JSONArray()));
        }
        try (LanGateway gw = new LanGateway("AA:00:00:00:00:02", "JDGWHB", "900002", "112233445566", "JDGW02")) {
            final GWScanResultUI found = searched("900002", "112233445566").get();
            final ListView notAdded = (ListView) found.findViewById(R.id.lv_not_added);
            AddDeviceSupport.waitFor(() -> notAdded.getAdapter().getCount() == 1, 10);

            notAdded.getAdapter().getView(0, null, notAdded).findViewById(R.id.iv_add).performClick();
            final ListView added = (ListView) found.findViewById(R.id.lv_added);
            assertTrue("the sensor was not added", com.jd.smart.activity.DeviceTestSupport.waitFor(() -> added.getAdapter().getCount() == 1
                    && !gw.getSubFeedId().isEmpty() && com.jd.smart.activity.DeviceTestSupport.device(gw.getSubFeedId()) != null, 20000));
            assertEquals("人体传感器", com.jd.smart.activity.DeviceTestSupport.device(gw.getSubFeedId()).getString("device_name"));
            // the added row offers no add and shows no spinner
            android.view.View row = added.getAdapter().getView(0, null, added);
            assertEquals(android.view.View.GONE, row.findViewById(R.id.add_progress).getVisibility());
            assertEquals(android.view.View.GONE, row.findViewById(R.id.iv_add).getVisibility());
            // the search's time over, its row shows the bar full; tapped, it opens the gateway's page
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
            android.view.View done = found.findViewById(R.id.fu_progress_msg);
            android.widget.ProgressBar bar = (android.widget.ProgressBar) done.findViewById(R.id.fu_progressbar);
            assertFalse(bar.isIndeterminate());
            assertEquals(bar.getMax(), bar.getProgress());
            done.performClick();
            assertEquals("900002", ScanFromHome.started(found, com.jd.smart.activity.ModelDetailActivity.class).getStringExtra("feed_id"));

            // the gateway deleted in its settings (which say so) takes the sensor with it: My devices no longer lists it
            final DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("900002"));
            settings.findViewById(R.id.btn_unbind).performClick();
            assertTrue("no prompt", DeviceTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog
                    && "删除设备后，该设备下关联的子设备将一并删除".equals(((PromptDialog) ShadowDialog.getLatestDialog()).title), 15000));
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            assertTrue("the gateway was not deleted", DeviceTestSupport.waitFor(settings::isFinishing, 15000));
            final MyDeviceActivity mine = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
            final ListAdapter rows = ((DragSortListView) mine.findViewById(R.id.list_view)).getInputAdapter();
            assertTrue("the sensor is still listed", DeviceTestSupport.waitFor(() -> {
                for (int i = 0; i < rows.getCount(); i++) {
                    if (gw.getSubFeedId().equals(((DevDetailModel) rows.getItem(i)).getFeed_id())) {
                        return false;
                    }
                }
                return rows.getCount() > 0;
            }, 15000));
        } finally {
            // the other test chooses among the user's gateways: this one is not left for it
            synchronized (store) {
                JSONArray devices = store.list("user_devices");
                for (int i = devices.length() - 1; i >= 0; i--) {
                    if ("900002".equals(devices.getJSONObject(i).optString("feed_id"))) {
                        devices.remove(i);
                    }
                }
            }
        }
    }

    @Test
    public void searchedSubDeviceWhoseActivationFailsCanBeAddedAgain() throws Exception {
        BackendServer server = BackendServer.start();
        Store store = server.store();
        synchronized (store) {
            store.list("user_devices").put(new JSONObject().put("feed_id", "900003").put("device_name", "书房网关")
                    .put("product_uuid", "JDGWHB").put("status", "1").put("streams", new JSONArray()));
        }
        try (LanGateway gw = new LanGateway("AA:00:00:00:00:03", "JDGWHB", "900003", "223344556677", "JDGW02")) {
            // the network fails or the server answers an error while the sensor is bound or activated, or activates it
            // under a feed id that is no number
            String[] paths = {"/f/service/batchBind", "/f/service/batchBind", "/f/service/batchActive", "/f/service/batchActive", "/f/service/batchActive"};
            com.jd.smart.stub.Reply[] answers = {com.jd.smart.stub.Reply.text(503, ""), com.jd.smart.stub.Reply.error("-1", "系统繁忙"),
                    com.jd.smart.stub.Reply.error("-1", "系统繁忙"), com.jd.smart.stub.Reply.text(503, ""),
                    com.jd.smart.stub.Reply.ok(new JSONObject().put("fail_list", new JSONArray()).put("success_list", new JSONArray().put(new JSONObject()
                            .put("feed_id", "f-1").put("access_key", "key-1").put("server_ip", "iot-server.example:443")
                            .put("aes_server_ip", "iot-server.example:8443").put("joylink_server", "iot-server.example:2002"))))};
            for (int i = 0; i < paths.length; i++) {
                final ListView notAdded = (ListView) searched("900003", "223344556677").get().findViewById(R.id.lv_not_added);
                AddDeviceSupport.waitFor(() -> notAdded.getAdapter().getCount() == 1, 10);
                final com.jd.smart.stub.Reply answer = answers[i];
                final java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
                server.on(paths[i], request -> {
                    asked.incrementAndGet();
                    return answer;
                });
                final android.view.View tapped = notAdded.getAdapter().getView(0, null, notAdded);
                tapped.findViewById(R.id.iv_add).performClick();
                assertTrue(i + ": " + paths[i] + " was not asked", DeviceTestSupport.waitFor(() -> asked.get() > 0, 20000));
                assertTrue(i + ": the row keeps spinning and offers no add after " + paths[i], DeviceTestSupport.waitFor(
                        () -> tapped.findViewById(R.id.add_progress).getVisibility() != android.view.View.VISIBLE
                                && tapped.findViewById(R.id.iv_add).getVisibility() == android.view.View.VISIBLE, 10000));
                new com.jd.smart.stub.AddDeviceRoutes().register(server);
            }
        } finally {
            new com.jd.smart.stub.AddDeviceRoutes().register(server);
            synchronized (store) {
                JSONArray devices = store.list("user_devices");
                for (int i = devices.length() - 1; i >= 0; i--) {
                    if ("900003".equals(devices.getJSONObject(i).optString("feed_id"))) {
                        devices.remove(i);
                    }
                }
            }
        }
    }

    @Test
    public void searchedSubDeviceTappedAgainAtOnceAfterARefusedAddIsOfferedAgain() throws Exception {
        BackendServer server = BackendServer.start();
        Store store = server.store();
        synchronized (store) {
            store.list("user_devices").put(new JSONObject().put("feed_id", "900006").put("device_name", "厨房网关")
                    .put("product_uuid", "JDGWHB").put("status", "1").put("streams", new JSONArray()));
        }
        try (LanGateway gw = new LanGateway("AA:00:00:00:00:06", "JDGWHB", "900006", "445566778800", "JDGW02")) {
            final ListView notAdded = (ListView) searched("900006", "445566778800").get().findViewById(R.id.lv_not_added);
            AddDeviceSupport.waitFor(() -> notAdded.getAdapter().getCount() == 1, 10);
            server.on("/f/service/batchActive", request -> com.jd.smart.stub.Reply.error("-1", "系统繁忙"));
            // refused, the sensor is tapped again at once: told to wait, its row offers the add again
            final android.view.View row = notAdded.getAdapter().getView(0, null, notAdded);
            for (int i = 0; i < 2; i++) {
                row.findViewById(R.id.iv_add).performClick();
                assertTrue(i + ": the row keeps spinning", DeviceTestSupport.waitFor(
                        () -> row.findViewById(R.id.add_progress).getVisibility() != android.view.View.VISIBLE
                                && row.findViewById(R.id.iv_add).getVisibility() == android.view.View.VISIBLE, 10000));
            }
        } finally {
            new com.jd.smart.stub.AddDeviceRoutes().register(server);
            synchronized (store) {
                JSONArray devices = store.list("user_devices");
                for (int i = devices.length() - 1; i >= 0; i--) {
                    if ("900006".equals(devices.getJSONObject(i).optString("feed_id"))) {
                        devices.remove(i);
                    }
                }
            }
        }
    }

    @Test
    public void doneRowTappedDuringTheSearchOpensNoTimeoutPageLater() throws Exception {
        Store store = BackendServer.start().store();
        synchronized (store) {
            store.list("user_devices").put(new JSONObject().put("feed_id", "900004").put("device_name", "客厅网关")
                    .put("product_uuid", "JDGWHB").put("status", "1").put("streams", new JSONArray()));
        }
        // no gateway answers on the LAN: nothing is found; the done row, tapped while the bar runs, opens the gateway's page
        GWScanResultUI found = searched("900004", "112233445599").get();
        found.findViewById(R.id.fu_progress_msg).performClick();
        assertEquals("900004", ScanFromHome.started(found, com.jd.smart.activity.ModelDetailActivity.class).getStringExtra("feed_id"));
        // the search page it came from closes with it: Back from the gateway's page does not show it again
        assertTrue(com.jd.smart.utils.ActivityStackManager.getInstance().findActivity(SearchSubDeviceUI.class).isFinishing());
        // the search's time then runs out: no timeout page comes up over the gateway's page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        for (Intent next; (next = shadowOf(found).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), TimeOutUI.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void searchLeftAndShownAgainFindsTheSubDevice() throws Exception {
        Store store = BackendServer.start().store();
        synchronized (store) {
            store.list("user_devices").put(new JSONObject().put("feed_id", "900005").put("device_name", "阳台网关")
                    .put("product_uuid", "JDGWHB").put("status", "1").put("streams", new JSONArray()));
        }
        // the search starts while the gateway is not on the LAN; the user goes to another app
        ActivityController<GWScanResultUI> search = searched("900005", "334455667788");
        search.pause().stop();
        try (LanGateway gw = new LanGateway("AA:00:00:00:00:05", "JDGWHB", "900005", "334455667788", "JDGW02")) {
            // back while the bar still runs: the gateway, on the LAN now, is asked again and its sensor listed
            search.restart().start().resume();
            final ListView notAdded = (ListView) search.get().findViewById(R.id.lv_not_added);
            AddDeviceSupport.waitFor(() -> notAdded.getAdapter().getCount() == 1, 10);
        } finally {
            synchronized (store) {
                JSONArray devices = store.list("user_devices");
                for (int i = devices.length() - 1; i >= 0; i--) {
                    if ("900005".equals(devices.getJSONObject(i).optString("feed_id"))) {
                        devices.remove(i);
                    }
                }
            }
        }
    }

    /** From the card home: a sensor's code, its gateway chosen, its kind searched for: the search's results. */
    static ActivityController<GWScanResultUI> searched(final String gatewayFeed, String sensorMac) throws Exception {
        Intent choose = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("g=", "JDGW02" + sensorMac), ChooseGWActivity.class);
        final ChooseGWActivity chooser = Robolectric.buildActivity(ChooseGWActivity.class, choose).setup().get();
        final ListView gateways = (ListView) chooser.findViewById(R.id.lv_cg);
        AddDeviceSupport.waitFor(() -> gateways.getAdapter().getCount() > 0, 10);
        int g = 0;
        while (!gatewayFeed.equals(((com.jd.smart.activity.gateaway.util.ChooseGWModel) gateways.getAdapter().getItem(g)).getFeed_id())) {
            g++;
        }
        gateways.performItemClick(null, g, g);
        final GateawayDevListUI kinds = Robolectric.buildActivity(GateawayDevListUI.class, ScanFromHome.started(chooser, GateawayDevListUI.class)).setup().get();
        final ListView kindList = (ListView) kinds.findViewById(R.id.gateaway_dev_lv);
        AddDeviceSupport.waitFor(() -> kindList.getAdapter() != null && kindList.getAdapter().getCount() == 2, 10);
        // the sensor is added by searching
        kindList.performItemClick(null, 1, 1);
        SearchSubDeviceUI search = Robolectric.buildActivity(SearchSubDeviceUI.class, ScanFromHome.started(kinds, SearchSubDeviceUI.class)).setup().get();
        search.findViewById(R.id.search_sb).performClick();
        return Robolectric.buildActivity(GWScanResultUI.class, ScanFromHome.started(search, GWScanResultUI.class)).setup();
    }
}

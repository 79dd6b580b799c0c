package com.jd.smart.activity.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Store;
import com.jd.smart.stub.device.BleLinkDevice;
import com.jd.smart.view.PullToRefreshDragListView;
import com.jd.smart.view.dslv.DragSortListView;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The BLE 2.0 control page from the card home: the band's card opens BleDetailActivity, which
 * loads the device's page, finds the stand-in band, swaps keys with it (the app's key in plain
 * text, then encrypted packets) and hands the band's reported values to the web page; the
 * readings the band keeps are uploaded and make the page's history.
 */
@RunWith(RobolectricTestRunner.class)
public class BleDetailActivityTest {

    @After
    public void clear() {
        StandInRadio.clear();
        BackendServer.start().store().clear();
    }

    @Test
    public void bandCardOpensItsPageAndItsReportReachesThePage() throws Exception {
        Store store = BackendServer.start().store();
        store.clear();
        DeviceTestSupport.signIn();
        BleLinkDevice band = new BleLinkDevice("AA:BB:CC:DD:EE:51", "band", "LINK01");
        StandInRadio.put(band);
        HealthTestSupport.connectBle();
        DeviceTestSupport.device("1001");
        String page = "https://web.example/h5/band/index.html";
        store.list("user_devices").put(new JSONObject().put("feed_id", "2001").put("device_id", "dev2001")
                .put("device_name", "蓝牙手环").put("product_id", "LINK01").put("product_uuid", "LINK01").put("cid", "ble")
                .put("status", "1").put("h5", page).put("ble_protocol", "2.0").put("deviceId_ble", band.bleId())
                .put("streams", new JSONArray("[{\"stream_id\":\"steps\",\"current_value\":\"0\",\"tag_id\":\"4097\",\"ptype\":\"int\"}]")));
        store.list("home_cards").put(new JSONObject().put("card_id", 1).put("card_type", 0).put("relative_id", "2001"));

        MainFragmentActivity host = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final DragSortListView list = ((PullToRefreshDragListView) host.findViewById(R.id.refresh_drag_list_view)).getRefreshableView();
        assertTrue(DeviceTestSupport.waitFor(() -> list.getChildCount() == 1, 15000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(BleDetailActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<BleDetailActivity> first = Robolectric.buildActivity(BleDetailActivity.class, open).setup();
        BleDetailActivity detail = first.get();
        final WebView web = (WebView) detail.findViewById(R.id.webView);
        final TextView status = (TextView) detail.findViewById(R.id.tv_status);
        assertTrue("the device page was not loaded", HealthTestSupport.waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()), 10000));
        assertTrue("no link with the band", HealthTestSupport.waitFor(() -> "已连接".equals(status.getText().toString()), 10000));
        assertTrue(band.linked);

        band.report(4097, 6000);
        assertTrue(HealthTestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .matches("javascript:onBleReceive\\(.*\\{\"stream_id\":\"steps\",\"value\":\"6000\"}.*"), 10000));

        // a reading the band keeps goes to the backend: the page's history has it, and no longer once the page deleted it
        band.report(21, 4097, 7000);
        assertTrue("the reading was not uploaded", HealthTestSupport.waitFor(() -> store.list("ble_cells").toString().contains("7000"), 10000));
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge");
        String history = reply(bridge, web, "getBleHistory", "cb_h1");
        assertTrue(history, history.matches("(?s).*\\bsteps\\W+value\\W+7000\\W.*"));
        reply(bridge, web, "deleteBleHistory", "cb_h2");
        history = reply(bridge, web, "getBleHistory", "cb_h3");
        assertTrue(history, history.matches("(?s).*\\bdata\\W+\\[]\\W.*"));

        // once the page has loaded it hears of link changes: the link drops and the page reconnects
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        JDApplication.getInstance().getBleManager().b(band.address);
        assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()), HealthTestSupport.waitFor(() -> String.valueOf(shadowOf(web)
                .getLastLoadedUrl()).matches("javascript:onBleChange\\(\\{\"data\":\\{\"status\":\\d}}\\);"), 10000));

        // the page closed with back (which drops the link) and opened again from the card: a new key swap
        detail.onBackPressed();
        first.pause().stop().destroy();
        list.performItemClick(list.getChildAt(0), 0, 0);
        BleDetailActivity again = Robolectric.buildActivity(BleDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final TextView status2 = (TextView) again.findViewById(R.id.tv_status);
        assertTrue("no new link with the band", HealthTestSupport.waitFor(() -> "已连接".equals(status2.getText().toString()), 10000));
    }

    /** What the page gets back for a request of the type it sends through the bridge. */
    private static String reply(WebViewJavascriptBridge bridge, WebView web, String type, String callbackId) throws Exception {
        bridge._handleMessageFromJs("{\"type\":\"" + type + "\",\"data\":{}}", null, null, callbackId, null);
        assertTrue("no reply to " + type, HealthTestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(callbackId), 10000));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void aPagesAlertThatWantsNoAnswerClosesOnEitherButton() throws Exception {
        Store store = BackendServer.start().store();
        store.clear();
        DeviceTestSupport.signIn();
        HealthTestSupport.connectBle();
        DeviceTestSupport.device("1001");
        store.list("user_devices").put(new JSONObject().put("feed_id", "2002").put("device_id", "dev2002")
                .put("device_name", "蓝牙手环").put("product_id", "LINK01").put("product_uuid", "LINK01").put("cid", "ble")
                .put("status", "1").put("h5", "https://web.example/h5/band/index.html").put("ble_protocol", "2.0")
                .put("streams", new JSONArray()));
        store.list("home_cards").put(new JSONObject().put("card_id", 2).put("card_type", 0).put("relative_id", "2002"));
        MainFragmentActivity host = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final DragSortListView list = ((PullToRefreshDragListView) host.findViewById(R.id.refresh_drag_list_view)).getRefreshableView();
        assertTrue(DeviceTestSupport.waitFor(() -> list.getChildCount() == 1, 15000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        BleDetailActivity detail = Robolectric.buildActivity(BleDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf((WebView) detail.findViewById(R.id.webView))
                .getJavascriptInterface("_WebViewJavascriptBridge");

        // the page shows a notice and takes no answer back (no callback id): "no", then "yes"
        for (int button : new int[] {R.id.cancel, R.id.confirm}) {
            bridge._handleMessageFromJs("{\"messageTitle\":\"请靠近设备\",\"messageYes\":\"好的\",\"messageNo\":\"取消\"}",
                    null, null, null, "showAlertView");
            Dialog alert = ShadowDialog.getLatestDialog();
            alert.findViewById(button).performClick();
            assertFalse(alert.isShowing());
        }
    }

    /** The band's page shows its back button and its settings button, which names itself 设置. */
    @Test
    public void theBandsPageShowsItsBackAndSettingsButtons() throws Exception {
        Store store = BackendServer.start().store();
        store.clear();
        DeviceTestSupport.signIn();
        HealthTestSupport.connectBle();
        DeviceTestSupport.device("1001");
        store.list("user_devices").put(new JSONObject().put("feed_id", "2003").put("device_id", "dev2003")
                .put("device_name", "蓝牙手环").put("product_id", "LINK01").put("product_uuid", "LINK01").put("cid", "ble")
                .put("status", "1").put("h5", "https://web.example/h5/band/index.html").put("ble_protocol", "2.0")
                .put("streams", new JSONArray()));
        store.list("home_cards").put(new JSONObject().put("card_id", 3).put("card_type", 0).put("relative_id", "2003"));
        MainFragmentActivity host = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final DragSortListView list = ((PullToRefreshDragListView) host.findViewById(R.id.refresh_drag_list_view)).getRefreshableView();
        assertTrue(DeviceTestSupport.waitFor(() -> list.getChildCount() == 1, 15000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        BleDetailActivity detail = Robolectric.buildActivity(BleDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        assertTrue(((ImageView) detail.findViewById(R.id.iv_left)).getDrawable() != null);
        View settings = detail.findViewById(R.id.iv_right);
        assertTrue(HealthTestSupport.texts(settings), settings.isShown() && HealthTestSupport.texts(settings).contains("设置"));
        // and the title marker under its web page takes no room from it
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(detail.findViewById(R.id.main_title_tag).getHeight() < 10);
    }

    /** A band unbound elsewhere after the home listed it: its page gets no details, and its 设置 then stays on the page. */
    @Test
    public void settingsOfABandWhoseDetailsDidNotLoadStaysOnThePage() throws Exception {
        Store store = BackendServer.start().store();
        store.clear();
        DeviceTestSupport.signIn();
        HealthTestSupport.connectBle();
        DeviceTestSupport.device("1001");
        store.list("user_devices").put(new JSONObject().put("feed_id", "2004").put("device_id", "dev2004")
                .put("device_name", "蓝牙手环").put("product_id", "LINK01").put("product_uuid", "LINK01").put("cid", "ble")
                .put("status", "1").put("h5", "https://web.example/h5/band/index.html").put("ble_protocol", "2.0")
                .put("streams", new JSONArray()));
        store.list("home_cards").put(new JSONObject().put("card_id", 4).put("card_type", 0).put("relative_id", "2004"));
        MainFragmentActivity host = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final DragSortListView list = ((PullToRefreshDragListView) host.findViewById(R.id.refresh_drag_list_view)).getRefreshableView();
        assertTrue(DeviceTestSupport.waitFor(() -> list.getChildCount() == 1, 15000));
        JSONArray devices = store.list("user_devices");
        synchronized (store) {
            devices.remove(devices.length() - 1);
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        BleDetailActivity detail = Robolectric.buildActivity(BleDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(HealthTestSupport.waitFor(() -> "设备不存在或已解绑".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));

        detail.findViewById(R.id.iv_right).performClick();
        assertFalse(detail.isFinishing());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}

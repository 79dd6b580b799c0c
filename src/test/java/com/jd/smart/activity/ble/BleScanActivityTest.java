package com.jd.smart.activity.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.R;
import com.jd.smart.activity.SportsDetailsActivity;
import com.jd.smart.activity.HealthDeviceSettingActivity;
import com.jd.smart.activity.HealthTestSupport;
import com.jd.smart.activity.MyDeviceActivity;
import com.jd.smart.activity.adddevice.AppendDeviceActivity;
import com.jd.smart.activity.adddevice.DeviceListActivity;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.DeviceListBean;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.Store;
import com.jd.smart.stub.device.BleHealthDevice;
import com.jd.smart.stub.device.BleLinkDevice;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Add a BLE device: from the add-device page the Bluetooth search finds the stand-in band, a tap
 * on it connects, the band answers the F0 handshake with its product, and the app activates and
 * binds it on the backend, records the bind and opens the band's page. A BLE 2.0 device chosen in
 * the add-device product list is bound after the key exchange and listed among the user's devices.
 * A search tapped while Bluetooth is off runs once the user lets the system switch it on.
 */
@RunWith(RobolectricTestRunner.class)
public class BleScanActivityTest {

    @After
    public void clearRadio() throws Exception {
        StandInRadio.clear();
        // the BLE 2.0 test's band
        Store store = BackendServer.start().store();
        synchronized (store) {
            JSONArray devices = store.list("user_devices");
            for (int i = devices.length() - 1; i >= 0; i--) {
                if ("JDBL01".equals(devices.getJSONObject(i).optString("product_uuid"))) {
                    devices.remove(i);
                }
            }
        }
    }

    @Test
    public void scannedBandIsBoundAndOpened() throws Exception {
        // the owner's profile is complete, so the device page opens without asking for it
        BackendServer server = HealthTestSupport.healthUser();
        BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:EE:41", "band", "BAND01");
        StandInRadio.put(band);
        HealthTestSupport.connectBle();
        Application app = RuntimeEnvironment.getApplication();

        AppendDeviceActivity add = Robolectric.buildActivity(AppendDeviceActivity.class).setup().get();
        add.findViewById(R.id.iv_bluetooth_add).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BleScanActivity.class.getName(), open.getComponent().getClassName());
        final BleScanActivity scan = Robolectric.buildActivity(BleScanActivity.class, open).setup().get();

        // the band shows on the compass as a popup; tapping it connects
        assertTrue(HealthTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null, 10000));
        PopupWindow found = shadowOf(app).getLatestPopupWindow();
        // no connecting spinner before the tap
        assertEquals(View.GONE, found.getContentView().findViewById(R.id.progressbar).getVisibility());
        found.getContentView().performClick();

        assertTrue("no bind", HealthTestSupport.waitFor(() -> bound(server, band.bleId()) != null, 20000));
        assertEquals("00F0", band.writtenHex().get(0).substring(0, 4));
        final String feedId = bound(server, band.bleId()).getString("feed_id");
        assertTrue("bind not recorded", HealthTestSupport.waitFor(
                () -> app.getSharedPreferences("pref_bind_records", 0).contains(feedId), 10000));
        String record = app.getSharedPreferences("pref_bind_records", 0).getString(feedId, null);
        assertEquals("BAND01", new JSONObject(record).getString("product_uuid"));

        // the bound band's page opens (after the device detail from the backend)
        final List<String> started = new ArrayList<String>();
        HealthTestSupport.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                started.add(next.getComponent().getClassName());
            }
            return started.contains(SportsDetailsActivity.class.getName());
        }, 15000);
        assertTrue(started.toString(), started.contains(SportsDetailsActivity.class.getName()));
    }

    /** Nine bands around: the search turns to its list, which shows a row for each. */
    @Test
    public void nineBandsFoundAllHaveTheirRow() throws Exception {
        HealthTestSupport.healthUser();
        for (int i = 1; i <= 9; i++) {
            StandInRadio.put(new BleHealthDevice("AA:BB:CC:DD:29:0" + i, "band", "BAND01"));
        }
        HealthTestSupport.connectBle();
        AppendDeviceActivity add = Robolectric.buildActivity(AppendDeviceActivity.class).setup().get();
        add.findViewById(R.id.iv_bluetooth_add).performClick();
        final BleScanActivity scan = HealthTestSupport.next(BleScanActivity.class);
        final ListView found = (ListView) scan.findViewById(R.id.list_view);
        assertTrue(HealthTestSupport.waitFor(() -> scan.findViewById(R.id.layout_scan_list).getVisibility() == View.VISIBLE, 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the last bands have no row", found.getCount(), found.getChildCount());
    }

    /**
     * A BLE 2.0 band from the add-device product list: the search finds it, a tap connects, the
     * keys are swapped (the app's key in plain text), the band names its product, and the app
     * activates and binds it; the band's page opens and shows the steps the band reports, and the
     * band is among the user's devices.
     */
    @Test
    public void scannedBle2DeviceIsBoundAndListed() throws Exception {
        HealthTestSupport.healthUser();
        // a BLE product of the catalogue (configuration type 3)
        BleLinkDevice band = new BleLinkDevice("AA:BB:CC:DD:EE:52", "band", "JDBL01");
        StandInRadio.put(band);
        HealthTestSupport.connectBle();
        Application app = RuntimeEnvironment.getApplication();

        AppendDeviceActivity add = Robolectric.buildActivity(AppendDeviceActivity.class).setup().get();
        final ListView categories = (ListView) add.findViewById(R.id.lv_device_append);
        assertTrue(HealthTestSupport.waitFor(() -> categories.getChildCount() > categories.getHeaderViewsCount(), 10000));
        int first = categories.getHeaderViewsCount();
        categories.performItemClick(categories.getChildAt(first), first, 0);
        DeviceListActivity list = HealthTestSupport.next(DeviceListActivity.class);
        final ListView products = ((PullToRefreshListView) list.findViewById(R.id.dev_list_refreshScrollView)).getRefreshableView();
        assertTrue(HealthTestSupport.waitFor(() -> position(products, "JDBL01") >= 0, 10000));
        products.performItemClick(null, position(products, "JDBL01"), 0);
        HealthTestSupport.next(BleScanActivity.class);

        assertTrue(HealthTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null, 10000));
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();

        final Intent[] opened = new Intent[1];
        assertTrue("the band's page was not opened", HealthTestSupport.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null
                && BleDetailActivity.class.getName().equals(opened[0].getComponent().getClassName()), 20000));
        assertTrue(band.linked);
        assertEquals(band.bleId(), opened[0].getStringExtra("device_ble"));
        // on its page, linked with the band, the steps the band reports reach the page as its steps stream
        ActivityController<BleDetailActivity> controller = Robolectric.buildActivity(BleDetailActivity.class, opened[0]).setup();
        BleDetailActivity page = controller.get();
        final TextView status = (TextView) page.findViewById(R.id.tv_status);
        final WebView web = (WebView) page.findViewById(R.id.webView);
        // the page drops what the band reports until its detail (the streams) has come: it shows its page then
        assertTrue("no link with the band or no page", HealthTestSupport.waitFor(() -> "已连接".equals(status.getText().toString())
                && shadowOf(web).getLastLoadedUrl() != null, 10000));
        band.report(4097, 6000);
        assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()), HealthTestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                .matches("javascript:onBleReceive\\(.*\\{\"stream_id\":\"steps\",\"value\":\"6000\"}.*"), 10000));
        controller.pause().stop().destroy();
        ListView mine = (ListView) Robolectric.buildActivity(MyDeviceActivity.class).setup().get().findViewById(R.id.list_view);
        assertTrue("the band is not among my devices", HealthTestSupport.waitFor(() -> {
            for (int i = 0; i < mine.getCount(); i++) {
                Object device = mine.getItemAtPosition(i);
                if (device instanceof DevDetailModel && "蓝牙手环".equals(((DevDetailModel) device).getDevice_name())
                        && "2.0".equals(((DevDetailModel) device).getBle_protocol())) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    /**
     * A band deleted from its settings without its data, then found and bound again: the health
     * tab's sport card shows the steps it had recorded before.
     */
    @Test
    public void bandBoundAgainAfterAnUnbindKeepingItsDataShowsItsSteps() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:28:21", "band", "BAND01");
        JSONObject device = HealthRoutes.bind(server.store(), "BAND01", band.bleId());
        HealthTestSupport.readingNow(server, device, "sport").put("steps", 2804).put("meters", 2000).put("calories", 80);
        StandInRadio.put(band);
        HealthTestSupport.connectBle();
        Application app = RuntimeEnvironment.getApplication();

        Intent open = new Intent(app, SportsDetailsActivity.class).putExtra("devdetailmodel", HealthTestSupport.bandModel(device));
        ActivityController<SportsDetailsActivity> pageController = Robolectric.buildActivity(SportsDetailsActivity.class, open).setup();
        SportsDetailsActivity page = pageController.get();
        page.findViewById(R.id.iv_right).performClick();
        final HealthDeviceSettingActivity settings = HealthTestSupport.next(HealthDeviceSettingActivity.class);
        settings.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(HealthTestSupport.waitFor(() -> settings.isFinishing() && bound(server, band.bleId()) == null, 10000));
        pageController.pause().stop().destroy();

        AppendDeviceActivity add = Robolectric.buildActivity(AppendDeviceActivity.class).setup().get();
        add.findViewById(R.id.iv_bluetooth_add).performClick();
        HealthTestSupport.next(BleScanActivity.class);
        assertTrue(HealthTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null, 10000));
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        assertTrue("no bind", HealthTestSupport.waitFor(() -> bound(server, band.bleId()) != null, 20000));

        final Fragment tab = HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.texts(tab.getView()), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(tab.getView().findViewById(R.id.sports_layout)).contains("2804"), 15000));
    }

    /**
     * Bluetooth switched off during the search and the search tapped again: the app asks to switch
     * Bluetooth on, the user allows it, and the search runs and finds the band.
     */
    @Test
    public void aSearchTappedWhileBluetoothIsOffRunsOnceTheUserSwitchesItOn() throws Exception {
        HealthTestSupport.healthUser();
        StandInRadio.put(new BleHealthDevice("AA:BB:CC:DD:91:51", "band", "BAND01"));
        HealthTestSupport.connectBle();
        Application app = RuntimeEnvironment.getApplication();
        AppendDeviceActivity add = Robolectric.buildActivity(AppendDeviceActivity.class).setup().get();
        add.findViewById(R.id.iv_bluetooth_add).performClick();
        ActivityController<BleScanActivity> controller = Robolectric.buildActivity(BleScanActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        BleScanActivity scan = controller.get();
        assertTrue(HealthTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null, 10000));
        final PopupWindow first = shadowOf(app).getLatestPopupWindow();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        bluetoothState(app, 13, 12);
        bluetoothState(app, 10, 13);
        assertFalse(first.isShowing());
        scan.findViewById(R.id.layout_compass_search).performClick();
        Intent enable = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", enable.getAction());
        // the system's question covers the page until Bluetooth is on
        controller.pause();
        shadowOf(adapter).setEnabled(true);
        bluetoothState(app, 11, 10);
        bluetoothState(app, 12, 11);
        shadowOf(scan).receiveResult(enable, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue("the search did not run", HealthTestSupport.waitFor(() -> shadowOf(app).getLatestPopupWindow() != first
                && shadowOf(app).getLatestPopupWindow().isShowing(), 10000));
    }

    /**
     * Nine bands found: the search turns to its list, where each band's row offers 添加; when the
     * search's thirty seconds are over, its buttons offer 重新搜索.
     */
    @Test
    public void nineBandsAreListedToAddAndTheEndedSearchOffersItsButton() throws Exception {
        HealthTestSupport.healthUser();
        for (int i = 0; i < 9; i++) {
            StandInRadio.put(new BleHealthDevice("AA:BB:CC:DD:93:5" + i, "band", "BAND01"));
        }
        HealthTestSupport.connectBle();
        AppendDeviceActivity add = Robolectric.buildActivity(AppendDeviceActivity.class).setup().get();
        add.findViewById(R.id.iv_bluetooth_add).performClick();
        BleScanActivity scan = HealthTestSupport.next(BleScanActivity.class);
        ListView list = (ListView) scan.findViewById(R.id.list_view);
        assertTrue(HealthTestSupport.waitFor(() -> list.isShown() && list.getChildCount() > list.getHeaderViewsCount(), 10000));
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(HealthTestSupport.texts(row), row.findViewById(R.id.tv_add).isShown()
                && HealthTestSupport.texts(row.findViewById(R.id.tv_add)).contains("添加"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        for (int button : new int[] {R.id.layout_compass_search, R.id.layout_list_search}) {
            View again = scan.findViewById(button);
            assertTrue(HealthTestSupport.texts(again), again.isShown() && HealthTestSupport.texts(again).contains("重新搜索"));
        }
    }

    /** With few devices found the search page's title is white on its blue title bar, not on the white page. */
    @Test
    public void theSearchTitleStandsOnItsTitleBar() throws Exception {
        HealthTestSupport.healthUser();
        HealthTestSupport.connectBle();
        AppendDeviceActivity add = Robolectric.buildActivity(AppendDeviceActivity.class).setup().get();
        add.findViewById(R.id.iv_bluetooth_add).performClick();
        BleScanActivity scan = HealthTestSupport.next(BleScanActivity.class);
        TextView title = (TextView) scan.findViewById(R.id.tv_title);
        assertEquals("蓝牙搜索", title.getText().toString());
        // the title bar heads the page, with no blank rows above it
        assertEquals(0, scan.findViewById(R.id.rl_main_title).getTop());
        assertNotEquals(Integer.toHexString(title.getCurrentTextColor()), title.getCurrentTextColor(), colourBehind(title));
        // the title bar's back button is reached on the screen, scrolled to
        View back = scan.findViewById(R.id.iv_left);
        back.requestRectangleOnScreen(new android.graphics.Rect(0, 0, back.getWidth(), back.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.getGlobalVisibleRect(new android.graphics.Rect()));
        // the search's centre picture shows
        assertNotNull(((ImageView) scan.findViewById(R.id.iv_avatar)).getDrawable());
    }

    /** The colour of the nearest background under the view. */
    private static int colourBehind(View view) {
        View under = view;
        while (!(under.getBackground() instanceof ColorDrawable)) {
            under = (View) under.getParent();
        }
        return ((ColorDrawable) under.getBackground()).getColor();
    }

    private static void bluetoothState(Application app, int state, int previous) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(ListView view, String productUuid) {
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            if (item instanceof DeviceListBean && productUuid.equals(((DeviceListBean) item).getProduct_uuid())) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject bound(BackendServer server, String bleId) {
        try {
            JSONArray devices = server.store().list("health_devices");
            for (int i = 0; i < devices.length(); i++) {
                if (bleId.equalsIgnoreCase(devices.getJSONObject(i).optString("deviceId_ble"))) {
                    return devices.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}

package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceDataEditActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.MyDeviceActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.model.ProductModel;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.view.dslv.DragSortListView;
import com.zbar.lib.android.CaptureActivity;
import com.zbar.lib.android.ScanFromHome;
import com.jd.smart.fragment.addDevice.BindingFragment;
import com.jd.smart.stub.AddDeviceRoutes;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.device.LanDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Configure a device's Wi-Fi and bind it: the stand-in device on loopback takes the network, is
 * found, activated, given its feed id and bound, and is then among the user's devices.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceFlowTest {
    @Rule
    public final TestRule host = AddDeviceSupport.host();

    static boolean listed(String feedId) throws Exception {
        JSONArray devices = BackendServer.start().store().list("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (feedId.equals(devices.getJSONObject(i).optString("feed_id"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void standInDeviceIsFoundBoundAndListed() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        try (final LanDevice device = new LanDevice("AA:BB:CC:00:11:22", "JDW113", "HomeNet", "pass-1234")) {
            // from the card home: the scan button, then the socket's code
            CaptureActivity scan = ScanFromHome.open();
            Intent step = ScanFromHome.scan(scan, ScanFromHome.productCode("p=", "JDW113"), AddDeviceActivity.class);
            final AddDeviceActivity activity = AddDeviceSupport.open(AddDeviceActivity.class, step);
            AddDeviceSupport.enterPasswordAndGoOn(activity, "pass-1234");
            final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
            assertTrue(((com.jd.smart.adapter.FragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof BindingFragment);
            AddDeviceSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !device.getFeedId().isEmpty() && listed(device.getFeedId());
                }
            }, 30);
            assertTrue(device.isJoined());
            assertFalse(device.getAccessKey().isEmpty());
            // the local key the device page's LAN commands carry
            assertEquals(AesKeyUtil.encrypt(device.getAccessKey()), device.getLocalKey());
            // the search shows its time left, not 重新搜索; once the time is up, the reverse
            View binding = ((BindingFragment) ((com.jd.smart.adapter.FragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getView();
            assertTrue(binding.findViewById(R.id.tv_time).isShown());
            assertFalse(binding.findViewById(R.id.tv_research).isShown());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
            assertFalse(binding.findViewById(R.id.tv_time).isShown());
            assertTrue(binding.findViewById(R.id.tv_research).isShown());

            // back on the main screen, the home's device list shows it
            MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
            home.findViewById(R.id.layout_device).performClick();
            MyDeviceActivity mine = DeviceTestSupport.next(home, MyDeviceActivity.class);
            final android.widget.ListAdapter rows = ((DragSortListView) mine.findViewById(R.id.list_view)).getInputAdapter();
            AddDeviceSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (int i = 0; i < rows.getCount(); i++) {
                        if (device.getFeedId().equals(((DevDetailModel) rows.getItem(i)).getFeed_id())) {
                            return true;
                        }
                    }
                    return false;
                }
            }, 15);

            // unbound later (the settings' unbind takes it from the user's devices), it is added again
            final String unbound = device.getFeedId();
            synchronized (BackendServer.start().store()) {
                JSONArray users = BackendServer.start().store().list("user_devices");
                for (int i = users.length() - 1; i >= 0; i--) {
                    if (unbound.equals(users.getJSONObject(i).optString("feed_id"))) {
                        users.remove(i);
                    }
                }
            }
            AddDeviceSupport.enterPasswordAndGoOn(AddDeviceSupport.openAddDevice("JDW113", "智能插座"), "pass-1234");
            AddDeviceSupport.waitFor(() -> !unbound.equals(device.getFeedId()) && DeviceTestSupport.device(device.getFeedId()) != null, 30);
        }
    }

    /** The Wi-Fi step shows its place among the steps: 1 of 2. */
    @Test
    public void wifiStepShowsItsPlaceAmongTheSteps() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        Intent step = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("p=", "JDW113"), AddDeviceActivity.class);
        final AddDeviceActivity activity = AddDeviceSupport.open(AddDeviceActivity.class, step);
        AddDeviceSupport.waitFor(() -> activity.findViewById(R.id.tv_pwd) != null, 10);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View wifi = ((com.jd.smart.adapter.FragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        assertEquals("1", ((TextView) wifi.findViewById(R.id.tv_page)).getText().toString());
        assertEquals("2", ((TextView) wifi.findViewById(R.id.tv_allpage)).getText().toString());
    }

    /** The phone turned on the Wi-Fi page: the password typed there still goes on to the binding, which binds the device. */
    @Test
    public void wifiPageOfATurnedPhoneGoesOnAndBindsTheDevice() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        try (final LanDevice device = new LanDevice("AA:BB:CC:00:11:66", "JDW113", "HomeNet", "pass-1234")) {
            CaptureActivity scan = ScanFromHome.open();
            Intent step = ScanFromHome.scan(scan, ScanFromHome.productCode("p=", "JDW113"), AddDeviceActivity.class);
            ActivityController<AddDeviceActivity> page = Robolectric.buildActivity(AddDeviceActivity.class, step).setup();
            try {
                final ViewPager pager = (ViewPager) page.get().findViewById(R.id.viewpager);
                AddDeviceSupport.waitFor(() -> pager.getAdapter() != null, 10);
                AddDeviceSupport.enterPasswordAndGoOn(page.recreate().get(), "pass-1234");
                AddDeviceSupport.waitFor(() -> !device.getFeedId().isEmpty() && listed(device.getFeedId()), 30);
                assertTrue(device.isJoined());
            } finally {
                page.pause().stop().destroy();
            }
        }
    }

    /** The user joins another network in the system's settings: the password typed for the first is not kept for it. */
    @Test
    public void wifiPageTakesTheNetworkChosenInTheSystemsWifiSettings() throws Exception {
        AddDeviceSupport.onWifi("CafeNet");
        ActivityController<AddDeviceActivity> page = Robolectric.buildActivity(AddDeviceActivity.class,
                ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("p=", "JDW113"), AddDeviceActivity.class)).setup();
        try {
            AddDeviceSupport.waitFor(() -> page.get().findViewById(R.id.tv_ssid) != null
                    && "CafeNet".contentEquals(((TextView) page.get().findViewById(R.id.tv_ssid)).getText()), 10);
            ((EditText) page.get().findViewById(R.id.tv_pwd)).setText("cafe-pass");
            // 切换Wi-Fi is whole on the page, or scrolled to
            TextView change = (TextView) page.get().findViewById(R.id.tv_changewifi);
            change.requestRectangleOnScreen(new android.graphics.Rect(0, 0, change.getWidth(), change.getHeight()), true);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(change.getGlobalVisibleRect(new android.graphics.Rect()) && change.getHeight() >= change.getLineHeight());
            change.performClick();
            page.pause().stop();
            AddDeviceSupport.onWifi("HomeNet");
            page.restart().resume();
            assertEquals("HomeNet", ((TextView) page.get().findViewById(R.id.tv_ssid)).getText().toString());
            assertEquals("", ((EditText) page.get().findViewById(R.id.tv_pwd)).getText().toString());
        } finally {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void bindRefusedWithoutAnErrorTextIsReported() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        final BackendServer server = BackendServer.start();
        // the backend refuses the bind with its error field null
        server.on("/f/service/bind", request -> Reply.json(new JSONObject().put("status", "2002").put("error", JSONObject.NULL)));
        try (LanDevice device = new LanDevice("AA:BB:CC:00:11:45", "JDW121", "HomeNet", "pass-1234")) {
            Intent step = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("s=", "JDW121" + "secret-1"), Step21Activity.class);
            final Step21Activity activity = Robolectric.buildActivity(Step21Activity.class, step).setup().get();
            ((EditText) activity.findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
            activity.findViewById(R.id.btn_config).performClick();
            AddDeviceSupport.tapFoundDevice(activity, 30);
            // the failed bind's record reaches the backend
            AddDeviceSupport.waitForFailedBindRecord(server, "2002");
        } finally {
            new AddDeviceRoutes().register(server);
        }
    }

    @Test
    public void olderConfigurationPageFindsAndBindsTheDevice() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        try (final LanDevice device = new LanDevice("AA:BB:CC:00:11:44", "JDW121", "HomeNet", "pass-1234")) {
            // from the card home: the scan button, then the purifier's code (a product without the step pages)
            Intent step = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("s=", "JDW121" + "secret-1"), Step21Activity.class);
            final Step21Activity activity = Robolectric.buildActivity(Step21Activity.class, step).setup().get();
            assertEquals("HomeNet", ((EditText) activity.findViewById(R.id.et_wifi_name)).getText().toString());
            ((EditText) activity.findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
            activity.findViewById(R.id.btn_config).performClick();
            // the device joins, is found and listed; the user confirms it
            AddDeviceSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    ListView list = (ListView) activity.findViewById(R.id.lv_not_added);
                    return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
                }
            }, 30);
            ListView list = (ListView) activity.findViewById(R.id.lv_not_added);
            // its row (after the list's padding header) is tapped where it says 确认添加
            View row = list.getAdapter().getView(1, null, list).findViewById(R.id.rl_container);
            assertEquals("确认添加", ((android.widget.TextView) row.findViewById(R.id.operation_view)).getText().toString());
            // a long product name stops short of it, from the row's left
            int[] rules = ((android.widget.RelativeLayout.LayoutParams) row.findViewById(R.id.tv_product_name).getLayoutParams()).getRules();
            assertTrue(rules[android.widget.RelativeLayout.LEFT_OF] == R.id.operation_view && rules[android.widget.RelativeLayout.ALIGN_PARENT_LEFT] != 0);
            row.performClick();
            AddDeviceSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !device.getFeedId().isEmpty() && DeviceTestSupport.device(device.getFeedId()) != null;
                }
            }, 30);

            // the page the list opens names the new device
            final DeviceDataEditActivity naming = Robolectric.buildActivity(DeviceDataEditActivity.class,
                    ScanFromHome.started(activity, DeviceDataEditActivity.class)).setup().get();
            AddDeviceSupport.waitFor(() -> naming.findViewById(R.id.btn_config).getVisibility() == View.VISIBLE, 15);
            ((EditText) naming.findViewById(R.id.et_device_name)).setText("卧室净化器");
            naming.findViewById(R.id.btn_config).performClick();
            AddDeviceSupport.waitFor(() -> "卧室净化器".equals(DeviceTestSupport.device(device.getFeedId()).optString("device_name")), 15);

            // its network set again as its settings page does it: the page knows it by its device id
            ProductModel product = new ProductModel();
            product.setProduct_uuid("JDW121");
            product.setConfig_type("1113");
            product.setSecret_key("secret-1");
            Intent reset = new Intent(activity, Step21Activity.class).putExtra("product_model", product)
                    .putExtra("action", "reset_wifi").putExtra("feed_id", device.getFeedId())
                    .putExtra("product_uuid", "JDW121").putExtra("config_key", "secret-1")
                    .putExtra("device_id", DeviceTestSupport.device(device.getFeedId()).getString("device_id"));
            final Step21Activity again = Robolectric.buildActivity(Step21Activity.class, reset).setup().get();
            ((EditText) again.findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
            again.findViewById(R.id.btn_config).performClick();
            AddDeviceSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog, 30);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void olderConfigurationPageTakesTheNetworkChosenInTheSystemsWifiSettings() throws Exception {
        AddDeviceSupport.onWifi("CafeNet");
        Intent step = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("s=", "JDW121" + "secret-1"), Step21Activity.class);
        ActivityController<Step21Activity> page = Robolectric.buildActivity(Step21Activity.class, step).setup();
        EditText name = (EditText) page.get().findViewById(R.id.et_wifi_name);
        assertEquals("CafeNet", name.getText().toString());

        // the user goes to the system's Wi-Fi settings, joins the home network there and comes back
        page.get().findViewById(R.id.tv_wifi_settings).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(page.get()).getNextStartedActivity().getAction());
        page.pause().stop();
        AddDeviceSupport.onWifi("HomeNet");
        page.restart().resume();
        assertEquals("HomeNet", name.getText().toString());

        // the user types the home network's other band and its password, leaves the app a moment and comes back
        name.setText("HomeNet-2.4G");
        EditText password = (EditText) page.get().findViewById(R.id.et_wifi_passwd);
        password.setText("home-pass");
        page.pause().stop();
        page.restart().resume();
        assertEquals("HomeNet-2.4G", name.getText().toString());
        assertEquals("home-pass", password.getText().toString());
    }

    /** The phone turned on the older page's time-out page: that page is shown again, without the Wi-Fi form over it. */
    @Test
    public void olderConfigurationPageTurnedOnItsTimeOutShowsNoForm() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        Intent step = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("s=", "JDW121" + "secret-1"), Step21Activity.class);
        ActivityController<Step21Activity> page = Robolectric.buildActivity(Step21Activity.class, step).setup();
        try {
            ((EditText) page.get().findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
            page.get().findViewById(R.id.btn_config).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
            assertFalse(page.get().findViewById(R.id.layout_form).isShown());
            Step21Activity turned = page.recreate().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(turned.findViewById(R.id.btn_web).isShown());
            assertFalse(turned.findViewById(R.id.layout_form).isShown());
        } finally {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void boundDevicesRowOpensItsPage() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        try (final LanDevice device = new LanDevice("AA:BB:CC:00:11:55", "JDW113", "HomeNet", "pass-1234")) {
            final AddDeviceActivity activity = AddDeviceSupport.openAddDevice("JDW113", "智能插座");
            AddDeviceSupport.enterPasswordAndGoOn(activity, "pass-1234");
            // the binding page lists the bound device; its row's button ("使用") opens the device's page
            final ListView list = (ListView) activity.findViewById(R.id.listView);
            AddDeviceSupport.waitFor(() -> !device.getFeedId().isEmpty() && list.getAdapter().getCount() > 0, 30);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("使用", ((android.widget.TextView) row.findViewById(R.id.btn_action)).getText().toString());
            row.findViewById(R.id.btn_action).performClick();
            Intent page = ScanFromHome.started(activity, com.jd.smart.activity.ModelDetailActivity.class);
            assertEquals(device.getFeedId(), page.getStringExtra("feed_id"));
            assertEquals("https://static.example/p/JDW113.png", page.getStringExtra("url"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void bindingPageShownAgainLeavesNoEarlierSearchAfterTheFlowIsLeft() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        try (final LanDevice device = new LanDevice("AA:BB:CC:79:00:02", "JDW113", "HomeNet", "pass-1234")) {
            final AddDeviceActivity activity = AddDeviceSupport.openAddDevice("JDW113", "clc插座");
            AddDeviceSupport.enterPasswordAndGoOn(activity, "pass-1234");
            // the user swipes back to the Wi-Fi page and goes on to the binding page again
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            AddDeviceSupport.enterPasswordAndGoOn(activity, "pass-1234");
            AddDeviceSupport.waitFor(() -> device.getDiscoveries() > 0, 10);
            AddDeviceSupport.leave(activity);
            Thread.sleep(1000);
            int afterLeaving = device.getDiscoveries();
            Thread.sleep(4000);
            assertEquals("the closed page still searches for devices", afterLeaving, device.getDiscoveries());
        }
    }

    @Test
    public void wifiPasswordsStayMaskedUntilTheEyeIsTicked() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        // the step pages' Wi-Fi page (the socket's code) and the older page (the purifier's code)
        final AddDeviceActivity steps = AddDeviceSupport.open(AddDeviceActivity.class,
                ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("p=", "JDW113"), AddDeviceActivity.class));
        AddDeviceSupport.waitFor(() -> steps.findViewById(R.id.tv_pwd) != null, 10);
        // the password's underline looks at open as it does once the field is left
        View line = steps.findViewById(R.id.pwd_line), field = steps.findViewById(R.id.tv_pwd);
        java.util.function.Supplier<String> look = () -> field.hasFocus() + " " + (line.getBackground() instanceof
                android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) line.getBackground()).getColor() : null);
        String atOpen = look.get();
        field.requestFocus();
        field.clearFocus();
        assertEquals(atOpen, look.get());
        Step21Activity older = AddDeviceSupport.open(Step21Activity.class,
                ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("s=", "JDW121" + "secret-1"), Step21Activity.class));
        int[][] pages = {{R.id.tv_pwd, R.id.cb_eye}, {R.id.et_wifi_passwd, R.id.cb_show_passwd}};
        android.app.Activity[] shown = {steps, older};
        for (int i = 0; i < pages.length; i++) {
            EditText password = (EditText) shown[i].findViewById(pages[i][0]);
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
            ((CheckBox) shown[i].findViewById(pages[i][1])).setChecked(true);
            assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    @Test
    public void wifiPageOnA5GNetworkHidesThePasswordBox() throws Exception {
        AddDeviceSupport.onWifi("HomeNet-5G");
        final AddDeviceActivity activity = AddDeviceSupport.open(AddDeviceActivity.class,
                ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("p=", "JDW113"), AddDeviceActivity.class));
        AddDeviceSupport.waitFor(() -> activity.findViewById(R.id.wifi_desc) != null && activity.findViewById(R.id.wifi_desc).isShown(), 10);
        assertFalse(activity.findViewById(R.id.tv_action).isEnabled());
        assertFalse(activity.findViewById(R.id.tv_pwd).isShown());
        assertFalse(activity.findViewById(R.id.cb_eye).isShown());
    }

    @Test
    public void olderConfigurationPageTimedOutShowsItsTimeoutPageInPlaceOfTheForm() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        Step21Activity activity = AddDeviceSupport.open(Step21Activity.class,
                ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("s=", "JDW121" + "secret-1"), Step21Activity.class));
        ((EditText) activity.findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
        activity.findViewById(R.id.btn_config).performClick();
        // no device answers within the page's minute
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Step21Activity.CONFIG_TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.findViewById(R.id.tv_online_service).isShown());
        assertFalse(activity.findViewById(R.id.et_wifi_passwd).isShown());
        assertFalse(activity.findViewById(R.id.btn_config).isShown());
    }

    @Test
    public void networkResetOfADeviceThatLostItsFeedTimesOutToItsTimeoutPage() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        // the device was reset at home: it joins and answers, but without the feed the page waits for
        try (LanDevice device = new LanDevice("AA:BB:CC:00:11:88", "JDW121", "HomeNet", "pass-1234")) {
            ProductModel product = new ProductModel();
            product.setProduct_uuid("JDW121");
            product.setConfig_type("1113");
            product.setSecret_key("secret-1");
            Intent reset = new Intent(JDApplication.getInstance(), Step21Activity.class).putExtra("product_model", product)
                    .putExtra("action", "reset_wifi").putExtra("feed_id", "880001")
                    .putExtra("product_uuid", "JDW121").putExtra("config_key", "secret-1");
            final Step21Activity activity = AddDeviceSupport.open(Step21Activity.class, reset);
            ((EditText) activity.findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
            activity.findViewById(R.id.btn_config).performClick();
            AddDeviceSupport.waitFor(() -> !activity.scanDevices.isEmpty(), 30);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Step21Activity.CONFIG_TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertTrue(activity.findViewById(R.id.tv_online_service).isShown());
            assertFalse(activity.findViewById(R.id.btn_config).isShown());
        }
    }
}

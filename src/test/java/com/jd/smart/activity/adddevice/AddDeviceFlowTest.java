package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.MyDeviceActivity;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.view.dslv.DragSortListView;
import com.zbar.lib.android.CaptureActivity;
import com.zbar.lib.android.ScanFromHome;
import com.jd.smart.fragment.addDevice.BindFailFragment;
import com.jd.smart.fragment.addDevice.BindingFragment;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.model.ProductModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.device.LanDevice;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Configure a device's Wi-Fi and bind it: the stand-in device on loopback takes the network, is
 * found, activated, given its feed id and bound, and is then among the user's devices.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceFlowTest {
    /** The host answers the analytics service's binding with a plain binder (it would give none). */
    static void noAnalyticsService() {
        android.app.Application app = (android.app.Application) org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ComponentName service = new android.content.ComponentName(app, com.weltetia.jdmanew.service.JDMAService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, new android.os.Binder());
    }


    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @org.junit.Before
    public void host() {
        noAnalyticsService();
    }

    static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The phone is on the home Wi-Fi "HomeNet". */
    static void onHomeWifi() {
        Context app = JDApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setFrequency(2412);
        shadowOf(wm).setConnectionInfo(info);
    }

    static AddDeviceActivity openAddDevice(String uuid, String name) {
        ProductModel product = new ProductModel();
        product.setProduct_uuid(uuid);
        product.setName(name);
        product.setConfig_type("1113");
        product.setProtocol_version("1.0");
        product.setNewdesc(1);
        product.setSecret_key("key-" + uuid);
        ConfigParams params = new ConfigParams();
        params.productModel = product;
        Intent intent = new Intent(JDApplication.getInstance(), AddDeviceActivity.class);
        intent.putExtra("configParams", params);
        return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
    }

    /** Types the password on the Wi-Fi page and goes on to the binding page. */
    static void enterPasswordAndGoOn(final AddDeviceActivity activity, String password) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && activity.findViewById(R.id.tv_pwd) != null;
            }
        }, 10);
        ((EditText) activity.findViewById(R.id.tv_pwd)).setText(password);
        activity.findViewById(R.id.tv_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        onHomeWifi();
        try (final LanDevice device = new LanDevice("AA:BB:CC:00:11:22", "JDW113", "HomeNet", "pass-1234")) {
            // from the card home: the scan button, then the socket's code
            CaptureActivity scan = ScanFromHome.open();
            Intent step = ScanFromHome.scan(scan, ScanFromHome.productCode("p=", "JDW113"), AddDeviceActivity.class);
            final AddDeviceActivity activity = Robolectric.buildActivity(AddDeviceActivity.class, step).setup().get();
            enterPasswordAndGoOn(activity, "pass-1234");
            final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
            assertTrue(((com.jd.smart.adapter.FragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof BindingFragment);
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !device.getFeedId().isEmpty() && listed(device.getFeedId());
                }
            }, 30);
            assertTrue(device.isJoined());
            assertFalse(device.getAccessKey().isEmpty());

            // back on the main screen, the home's device list shows it
            MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
            home.findViewById(R.id.layout_device).performClick();
            MyDeviceActivity mine = DeviceTestSupport.next(home, MyDeviceActivity.class);
            final android.widget.ListAdapter rows = ((DragSortListView) mine.findViewById(R.id.list_view)).getInputAdapter();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (int i = 0; i < rows.getCount(); i++) {
                        if (device.getFeedId().equals(((DevDetailModel) rows.getItem(i)).getFeed_id())) {
                            return true;
                        }
                    }
                    return false;
                }
            }, 15);
        }
    }

    @Test
    public void olderConfigurationPageFindsAndBindsTheDevice() throws Exception {
        onHomeWifi();
        try (final LanDevice device = new LanDevice("AA:BB:CC:00:11:44", "JDW121", "HomeNet", "pass-1234")) {
            // from the card home: the scan button, then the purifier's code (a product without the step pages)
            Intent step = ScanFromHome.scan(ScanFromHome.open(), ScanFromHome.productCode("s=", "JDW121" + "secret-1"), Step21Activity.class);
            final Step21Activity activity = Robolectric.buildActivity(Step21Activity.class, step).setup().get();
            assertEquals("HomeNet", ((EditText) activity.findViewById(R.id.et_wifi_name)).getText().toString());
            ((EditText) activity.findViewById(R.id.et_wifi_passwd)).setText("pass-1234");
            activity.findViewById(R.id.btn_config).performClick();
            // the device joins, is found and listed; the user confirms it
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    ListView list = (ListView) activity.findViewById(R.id.lv_not_added);
                    return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
                }
            }, 30);
            ListView list = (ListView) activity.findViewById(R.id.lv_not_added);
            // its row (after the list's padding header) is tapped
            list.getAdapter().getView(1, null, list).findViewById(R.id.rl_container).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return !device.getFeedId().isEmpty() && DeviceTestSupport.device(device.getFeedId()) != null;
                }
            }, 30);
        }
    }
}

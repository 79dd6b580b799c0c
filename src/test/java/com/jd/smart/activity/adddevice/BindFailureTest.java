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

import com.jd.smart.JDApplication;
import com.jd.smart.R;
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
 * A wrong Wi-Fi password: the stand-in device stays off the network, nothing is found, and when
 * the time is up the flow ends on the failure page.
 */
@RunWith(RobolectricTestRunner.class)
public class BindFailureTest {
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
    public void wrongPasswordEndsOnTheFailurePage() throws Exception {
        onHomeWifi();
        try (LanDevice device = new LanDevice("AA:BB:CC:00:11:33", "JDW113", "HomeNet", "right-pass")) {
            AddDeviceActivity activity = openAddDevice("JDW113", "智能插座");
            enterPasswordAndGoOn(activity, "wrong-pass");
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
}

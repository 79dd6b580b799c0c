package com.jd.smart.activity.adddevice;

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

import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.model.ProductModel;
import com.jd.smart.stub.BackendServer;
import com.zbar.lib.android.CaptureActivity;
import com.zbar.lib.android.ScanFromHome;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

/**
 * Host's part for the add-device tests: the analytics service's binding, the phone's Wi-Fi,
 * running the main looper until something shows, and the pages the user opens on the way.
 */
public final class AddDeviceSupport {

    private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    private AddDeviceSupport() {
    }

    /** Each test's host: the backend stand-in runs, and the analytics service's binding is answered. */
    public static TestRule host() {
        return new ExternalResource() {
            @Override
            protected void before() {
                BackendServer.start();
                noAnalyticsService();
                freshVendorSdk();
            }

            /** The add-device pages still open are left, as the user would: their configuration and scans stop. */
            @Override
            protected void after() {
                for (ActivityController<?> page : opened) {
                    page.pause().stop().destroy();
                }
                opened.clear();
            }
        };
    }

    /**
     * Each test is a new start of the app, but the host's JVM keeps the vendor SDK's Wi-Fi and TCP
     * managers, made with an earlier test's Application: they are dropped, and the SDK makes them
     * again with this one when it is initialised.
     */
    private static void freshVendorSdk() {
        try {
            for (Class<?> manager : new Class<?>[]{WifiConnectivityManager.class, TcpManager.class}) {
                java.lang.reflect.Field instance = manager.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host answers the analytics service's binding with a plain binder (it would give none). */
    private static void noAnalyticsService() {
        android.app.Application app = (android.app.Application) org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ComponentName service = new android.content.ComponentName(app, com.weltetia.jdmanew.service.JDMAService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, new android.os.Binder());
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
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

    /** The phone is connected to the Wi-Fi ssid (the home network, or a device's own access point). */
    public static void onWifi(String ssid) {
        Context app = JDApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setFrequency(2412);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** The add-device page as the user opens it: the card home's scan button, then "not found" on the scan screen. */
    public static AppendDeviceActivity openFromHome() throws Exception {
        CaptureActivity scan = ScanFromHome.open();
        scan.findViewById(R.id.tv_nofound).performClick();
        return Robolectric.buildActivity(AppendDeviceActivity.class, ScanFromHome.started(scan, AppendDeviceActivity.class)).setup().get();
    }

    /** The step pages' Wi-Fi configuration of a product (config type 1113, newdesc 1). */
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
        return open(AddDeviceActivity.class, intent);
    }

    /** A configuration page of the given type opened with intent; the host leaves it when the test ends. */
    public static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        opened.add(page);
        return page.get();
    }

    /** The user leaves the page: it is finished and destroyed. */
    public static void leave(android.app.Activity page) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == page) {
                page.finish();
                controller.pause().stop().destroy();
                opened.remove(controller);
                return;
            }
        }
    }

    /** Types the password on the Wi-Fi page and goes on to the binding page. */
    public static void enterPasswordAndGoOn(final AddDeviceActivity activity, String password) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && activity.findViewById(R.id.tv_pwd) != null, 10);
        ((EditText) activity.findViewById(R.id.tv_pwd)).setText(password);
        activity.findViewById(R.id.tv_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the configuration records on the backend hold a failed bind whose log names status. */
    public static void waitForFailedBindRecord(final BackendServer server, final String status) throws Exception {
        waitFor(() -> {
            org.json.JSONArray records = server.store().list("config_records");
            for (int i = 0; i < records.length(); i++) {
                org.json.JSONObject r = new org.json.JSONObject(records.getJSONObject(i).optString("jsonParams", "{}"));
                if ("0".equals(r.optString("isBind")) && r.optString("errorLog").contains(status)) {
                    return true;
                }
            }
            return false;
        }, 10);
    }

    /** Waits until the page lists the device it found, then taps its row (after the list's padding header). */
    public static void tapFoundDevice(final android.app.Activity activity, int seconds) throws Exception {
        waitFor(() -> {
            android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.lv_not_added);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
        }, seconds);
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.lv_not_added);
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_container).performClick();
    }
}

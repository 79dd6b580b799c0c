package com.jd.smart.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.stub.BackendServer;
import com.xtremeprog.sdk.ble.BleService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Host's part for the health tests: a signed-in user with a complete owner profile, readings on
 * the backend stand-in, the Bluetooth radio on, BleService bound, the health tab, waiting.
 */
public final class HealthTestSupport {

    private HealthTestSupport() {
    }

    /** The backend with a signed-in user whose owner profile is complete and who has no health device yet. */
    public static BackendServer healthUser() throws Exception {
        BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        server.store().object("user_detail").put("sex", "1").put("birthday", "1990-01-01").put("height", "1.75")
                .put("weight", "70").put("labor_type", "1").put("sport_steps_goal", "10000");
        server.store().put("health_devices", new JSONArray());
        server.store().put("health_readings", new JSONArray());
        return server;
    }

    /** A reading of the bound device of the given type, taken now, kept by the backend; the caller puts its values. */
    public static JSONObject readingNow(BackendServer server, JSONObject device, String appType) throws Exception {
        JSONObject reading = new JSONObject().put("deviceId", device.getString("deviceId")).put("app_type", appType)
                .put("times_tamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
        server.store().list("health_readings").put(reading);
        return reading;
    }

    /** A bound band (HealthRoutes.bind) as the device list gives it: its sport and sleep streams. */
    public static DevDetailModel bandModel(JSONObject band) throws Exception {
        DevDetailModel model = new DevDetailModel();
        model.setFeed_id(band.getString("feed_id"));
        model.setDevice_id(band.getString("deviceId"));
        model.setDevice_name(band.getString("devicename"));
        model.setProduct_uuid(band.getString("product_uuid"));
        model.setDeviceId_ble(band.getString("deviceId_ble"));
        model.setStream_type_list(new String[]{"sport", "sleep"});
        return model;
    }

    /** Opens the main screen on its health tab and gives the tab. */
    public static Fragment healthTab() {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("index", 1);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
        return main.getSupportFragmentManager().findFragmentByTag("health");
    }

    /**
     * Turns Bluetooth LE on and opens the blood-pressure screen of the bound meter (as the device
     * list does); gives it once it shows the text.
     */
    public static BloodPressureActivity bloodPressureScreen(JSONObject meter, String shows) throws Exception {
        connectBle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodPressureActivity.class)
                .putExtra("deviceId", meter.getString("deviceId"));
        final BloodPressureActivity screen = Robolectric.buildActivity(BloodPressureActivity.class, intent).setup().get();
        if (!waitFor(() -> texts(screen).contains(shows), 30000)) {
            throw new AssertionError(texts(screen));
        }
        return screen;
    }

    /** Turns Bluetooth LE on and does what bindService does on a device: runs BleService and connects it; gives the service. */
    public static BleService connectBle() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleService service = Robolectric.setupService(BleService.class);
        IBinder binder = service.onBind(new Intent(app, BleService.class));
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if ("com.jd.smart.BleServiceConnection".equals(connection.getClass().getName())) {
                connection.onServiceConnected(new ComponentName(app, BleService.class), binder);
            }
        }
        return service;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds; false
     * after timeoutMs.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Builds the activity the app starts next of the given class (others started first are skipped). */
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && type.getName().equals(started[0].getComponent().getClassName()), 10000);
        if (started[0] == null || !type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError(type.getName() + " not started");
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** All texts on the activity's screen, one per line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** All texts under the view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** The row of the health tab's grid showing the given text, or null. */
    public static View row(View root, String text) {
        if (root instanceof AdapterView) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (withText(child, text) != null) {
                    return child;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text view whose text contains the given text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

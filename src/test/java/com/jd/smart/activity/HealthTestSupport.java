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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xtremeprog.sdk.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Host's part for the health tests: the Bluetooth radio on, BleService bound, waiting. */
public final class HealthTestSupport {

    private HealthTestSupport() {
    }

    /** Turns Bluetooth LE on and does what bindService does on a device: runs BleService and connects it. */
    public static void connectBle() {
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
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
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
}

package com.jd.smart.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDApplication;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DeviceRoutes;
import com.jd.smart.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.function.BooleanSupplier;

/** Host's part for the device tests: a signed-in user, the backend's devices, waiting. */
public final class DeviceTestSupport {

    private DeviceTestSupport() {
    }

    /** The user is signed in and has allowed the weather without GPS. */
    public static void signIn() {
        JDApplication app = JDApplication.getInstance();
        // the analytics service is not run in these tests (its connection needs a binder)
        shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app, com.weltetia.jdmanew.service.JDMAService.class));
        try {
            // a connection the app made at start is answered with no binder here; let it fail now
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException ignored) {
        }
        PreferenceUtil.putValue(app, "pref_user", "A2", "a2-token");
        PreferenceUtil.putValue(app, "pref_user", "pin", "user13900000000");
        PreferenceUtil.putValue(app, "pref_user", "user_name", "13900000000");
        PreferenceUtil.putValue(app, "isOpenGps", "Open", "isOpen_index");
    }

    /** The device the backend stand-in holds under feed, or null. */
    public static JSONObject device(String feed) {
        return DeviceRoutes.device(feed);
    }

    /** The current value of a stream of a device the backend holds. */
    public static String stream(String feed, String streamId) {
        JSONObject d = device(feed);
        if (d == null) {
            return null;
        }
        JSONArray streams = d.optJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            if (streamId.equals(streams.optJSONObject(i).optString("stream_id"))) {
                return streams.optJSONObject(i).optString("current_value");
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; false after timeoutMs. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The first view of the given class under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.jd.smart.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.fragment.detail.NativeDetailFragment;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DeviceRoutes;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.PreferenceUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
        // each test is a new start of the app: pages an earlier test left open are gone
        try {
            com.jd.smart.utils.ActivityStackManager.getInstance().finishAllActivities();
        } catch (NullPointerException noPageOpenedYet) {
            // the stack is made by the first page
        }
        PreferenceUtil.putValue(app, "pref_user", "A2", "a2-token");
        PreferenceUtil.putValue(app, "pref_user", "pin", "user13900000000");
        PreferenceUtil.putValue(app, "pref_user", "user_name", "13900000000");
        PreferenceUtil.putValue(app, "isOpenGps", "Open", "isOpen_index");
    }

    /**
     * The pages the test left open go to the background, as when the user leaves the app: their
     * refresh timers (a native panel's, a camera's) stop instead of polling through later tests.
     */
    public static void leavePages() throws Exception {
        Field open = ActivityStackManager.class.getDeclaredField("activityStack");
        open.setAccessible(true);
        List<?> pages = open.get(null) == null ? new ArrayList<Object>() : new ArrayList<Object>((List<?>) open.get(null));
        for (Object page : pages) {
            if (((Activity) page).isResumed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause((Activity) page);
            }
        }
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

    /** The native device page of feed, once it has loaded the device (its settings button works then). */
    public static ModelDetailActivity openDevicePage(String feed) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", feed);
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        if (!waitFor(() -> page.detailFragment instanceof NativeDetailFragment && page.detailFragment.getResult() != null
                && page.findViewById(R.id.iv_more) != null, 15000)) {
            throw new AssertionError("the device page of " + feed + " did not load");
        }
        return page;
    }

    /** The device page's settings, opened with its "more" button as the user does. */
    public static DeviceSettingActivity openSettings(ModelDetailActivity page) {
        page.findViewById(R.id.iv_more).performClick();
        return next(page, DeviceSettingActivity.class);
    }

    /** Runs the Activity that from started last (it must be of the given type) as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /** The same, with the controller that runs it (recreate() turns the phone). */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !type.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + started);
        }
        return Robolectric.buildActivity(type, started).setup();
    }
}

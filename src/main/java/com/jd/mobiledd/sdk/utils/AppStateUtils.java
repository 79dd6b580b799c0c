package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.jd.mobiledd.sdk.JdImSdkWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Which chat screens are open and whether one of them is in front; the notifier asks it before
 * it notifies.
 */
public class AppStateUtils {

    private static AppStateUtils instance;
    private final List<Activity> activities = new ArrayList<Activity>();
    private boolean active;

    public static synchronized AppStateUtils getInstance() {
        if (instance == null) {
            instance = new AppStateUtils();
        }
        return instance;
    }

    public synchronized void register(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** Set by the chat screens when they resume (true) and pause (false). */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isForeground() {
        return active;
    }

    public boolean isInForeground() {
        return active && getCurrentActivity() != null;
    }

    public synchronized Activity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Closes every open chat screen. */
    public synchronized void exitAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /** The state is kept as the screens report it; nothing more to look up. */
    public static boolean checkAppState() {
        return getInstance().isForeground();
    }

    /** Lights the screen for a moment so that a notification is seen. */
    public static void wakeUpScreen() {
        Context context = JdImSdkWrapper.getContext();
        if (context == null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock lock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "jdim:notify");
            lock.acquire(3000L);
        }
    }
}

/*
 * Stand-in for the Bugly crash-report SDK's CrashReport (com.tencent.bugly.crashreport), which no
 * registry serves. initCrashReport installs an uncaught-exception handler that logs the crash
 * with the app id and channel before passing it on; nothing is uploaded.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static class UserStrategy {
        final Context context;
        String appChannel;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setAppChannel(String channel) {
            this.appChannel = channel;
        }

        public String getAppChannel() {
            return appChannel;
        }
    }

    static String appId;
    static boolean debug;
    static UserStrategy strategy;

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.debug = debug;
        CrashReport.strategy = strategy;
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        if (next instanceof CrashLogger) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(next));
    }

    static class CrashLogger implements Thread.UncaughtExceptionHandler {
        final Thread.UncaughtExceptionHandler next;

        CrashLogger(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.e("CrashReport", "crash in " + t.getName() + " (app " + appId + ", channel "
                    + (strategy == null ? null : strategy.getAppChannel()) + ")", e);
            if (next != null) {
                next.uncaughtException(t, e);
            }
        }
    }
}

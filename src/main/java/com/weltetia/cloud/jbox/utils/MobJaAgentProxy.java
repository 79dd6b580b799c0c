package com.weltetia.cloud.jbox.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.WebView;

/**
 * Click, page and duration statistics of the app, each written with the page it came from.
 */
public class MobJaAgentProxy {

    private static final String TAG = "MobJaAgentProxy";
    private static String currentPage = "";
    private static long pageStart;

    private static void record(Context context, String type, String id, String param) {
        String page = context == null ? currentPage : context.getClass().getSimpleName();
        String line = type + "|" + page + "|" + id + (param == null ? "" : "|" + param);
        Log.d(TAG, line);
    }

    public static void onEvent(Context context, String eventId) {
        record(context, "click", eventId, null);
    }

    public static void onEvent(Context context, String eventId, String param) {
        record(context, "click", eventId, param);
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
        record(context, "duration", eventId, String.valueOf(duration));
    }

    public static void onEnterPage(Activity activity) {
        currentPage = activity.getClass().getSimpleName();
        pageStart = System.currentTimeMillis();
        record(activity, "pv", currentPage, null);
    }

    public static void onEnterPage(Context context, Fragment fragment) {
        currentPage = fragment.getClass().getSimpleName();
        pageStart = System.currentTimeMillis();
        record(context, "pv", currentPage, null);
    }

    public static void onEnterWebPage(Activity activity, WebView webView, String url) {
        record(activity, "pv", "web", url);
    }

    public static void onResume(Context context) {
        pageStart = System.currentTimeMillis();
        record(context, "resume", context.getClass().getSimpleName(), null);
    }

    public static void onPause(Context context) {
        record(context, "pause", context.getClass().getSimpleName(),
                String.valueOf(System.currentTimeMillis() - pageStart));
    }
}

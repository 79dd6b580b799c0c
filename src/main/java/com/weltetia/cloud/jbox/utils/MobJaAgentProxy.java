package com.weltetia.cloud.jbox.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.ja.analytics.AnalyticsAgent;

/**
 * The pages' statistics calls, handed to the app's analytics (AnalyticsAgent): clicks with their
 * parameter, durations, page views and the resume/pause of each page.
 */
public class MobJaAgentProxy {

    public static void onEvent(Context context, String eventId) {
        AnalyticsAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String param) {
        AnalyticsAgent.onEvent(context, param == null ? eventId : eventId + "#" + param);
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
        AnalyticsAgent.onEvent(context, eventId + "#" + duration);
    }

    public static void onEnterPage(Activity activity) {
        AnalyticsAgent.onPageStart(activity, activity.getClass().getName());
    }

    public static void onEnterPage(Context context, Fragment fragment) {
        AnalyticsAgent.onPageStart(context, fragment.getClass().getName());
    }

    public static void onEnterWebPage(Activity activity, WebView webView, String url) {
        AnalyticsAgent.onPageStart(activity, url);
    }

    public static void onResume(Context context) {
        AnalyticsAgent.onResume(context);
    }

    public static void onPause(Context context) {
        AnalyticsAgent.onPause(context);
    }
}

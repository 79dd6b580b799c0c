package com.ja.analytics.util;

import android.util.Log;

/**
 * Log output of the analytics agent; silent unless enabled with AnalyticsAgent.setLogEnabled.
 */
public class Logger2 {

	private static boolean enabled = false;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, Throwable e) {
		if (enabled) {
			Log.e(tag, String.valueOf(e.getMessage()), e);
		}
	}

	public static void logException(Throwable e) {
		error("analytics", e);
	}
}

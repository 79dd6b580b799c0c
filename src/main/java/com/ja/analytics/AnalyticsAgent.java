package com.ja.analytics;

import android.content.Context;

import com.ja.analytics.cache.EventCache;
import com.ja.analytics.cache.ExceptionCache;
import com.ja.analytics.crash.CrashLogDispatcher;
import com.ja.analytics.framework.EventLogSender;
import com.ja.analytics.framework.ExceptionLogSender;
import com.ja.analytics.util.Logger2;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.sdkinterface.MaReportCommonInfo;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's analytics entry: events, timed events, pages and exceptions are stored by
 * EventCache/ExceptionCache and posted to the collector by EventLogSender/ExceptionLogSender.
 * Events and pages also go to the JDMA core the application initialised (JDMaUtils), whose
 * report service sends them by its server's strategy.
 */
public class AnalyticsAgent {

	private static final String TAG = AnalyticsAgent.class.getName();
	/** Stored logs are sent when the app starts (start). */
	public static final int SEND_ON_START = 1;

	private static Context appContext;
	private static int sendPolicy = SEND_ON_START;
	private static final HashMap<String, Long> beginTimes = new HashMap<String, Long>();
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** SEND_ON_START keeps logs until start; any other policy sends each log as it is recorded. */
	public static void setSendPolicy(Context context, int policy) {
		init(context);
		sendPolicy = policy;
	}

	public static void setLogEnabled(boolean enabled) {
		Logger2.setEnabled(enabled);
	}

	/** Sends the stored event and exception logs in the background. */
	public static void start(Context context) {
		init(context);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				EventLogSender.setSendEnabled(true);
				EventLogSender.getInstance().sendEventLogs(appContext, EventCache.readAll(appContext));
				ExceptionLogSender.setSendEnabled(true);
				CrashLogDispatcher.getInstance().dispatchCrashLogs(appContext, ExceptionCache.readAll(appContext), 1);
			}
		});
	}

	public static void onEvent(Context context, String eventId) {
		record(context, "event", eventId, -1);
	}

	public static void onEventBegin(Context context, String eventId) {
		synchronized (beginTimes) {
			beginTimes.put("event:" + eventId, System.currentTimeMillis());
		}
	}

	public static void onEventEnd(Context context, String eventId) {
		record(context, "event", eventId, elapsed("event:" + eventId));
	}

	public static void onPageStart(Context context, String pageName) {
		synchronized (beginTimes) {
			beginTimes.put("page:" + pageName, System.currentTimeMillis());
		}
	}

	public static void onPageEnd(Context context, String pageName) {
		record(context, "page", pageName, elapsed("page:" + pageName));
	}

	public static void onResume(Context context) {
		onPageStart(context, context.getClass().getName());
	}

	public static void onPause(Context context) {
		onPageEnd(context, context.getClass().getName());
	}

	public static void reportException(Context context, Throwable e) {
		init(context);
		JSONObject log = new JSONObject();
		try {
			log.put("type", "exception");
			log.put("name", e.getClass().getName());
			log.put("message", String.valueOf(e.getMessage()));
			log.put("time", System.currentTimeMillis());
		} catch (JSONException ex) {
			Logger2.error(TAG, ex);
		}
		ExceptionCache.add(appContext, log);
		if (sendPolicy != SEND_ON_START) {
			start(appContext);
		}
	}

	private static long elapsed(String key) {
		Long begin;
		synchronized (beginTimes) {
			begin = beginTimes.remove(key);
		}
		return begin == null ? -1 : System.currentTimeMillis() - begin;
	}

	private static void record(Context context, String type, String id, long duration) {
		init(context);
		JSONObject log = new JSONObject();
		try {
			log.put("type", type);
			log.put("id", id);
			log.put("time", System.currentTimeMillis());
			if (duration >= 0) {
				log.put("duration", duration);
			}
		} catch (JSONException e) {
			Logger2.error(TAG, e);
		}
		EventCache.add(appContext, log);
		MaReportCommonInfo info = new MaReportCommonInfo();
		if ("page".equals(type)) {
			info.curPage = id;
			JDMaUtils.sendPagePv(appContext, JDMaUtils.getInitCommonInfo(), info, null);
		} else {
			info.clickId = id;
			JDMaUtils.sendClickData(appContext, JDMaUtils.getInitCommonInfo(), info, null);
		}
		Logger2.debug(TAG, "recorded " + log);
		if (sendPolicy != SEND_ON_START) {
			start(appContext);
		}
	}
}

package com.ja.analytics.data;

import android.content.Context;
import android.os.Build;

import com.ja.analytics.framework.EventLogSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the envelope of an event batch (app and device) and notes failed sends.
 */
public class EventDataBuilder {

	private static final EventDataBuilder instance = new EventDataBuilder();

	public static EventDataBuilder getInstance() {
		return instance;
	}

	public JSONObject buildRequestBody(Context context) {
		JSONObject body = new JSONObject();
		try {
			body.put("app", context.getPackageName());
			body.put("os", "android");
			body.put("osVersion", Build.VERSION.RELEASE);
			body.put("model", Build.MODEL);
			body.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/** A failed post keeps the rest of that send from deleting its events. */
	public void onEventSendFailed() {
		EventLogSender.setSendEnabled(false);
	}
}

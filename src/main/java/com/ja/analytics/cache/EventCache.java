package com.ja.analytics.cache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stored event logs waiting to be sent.
 */
public class EventCache {

	private static final LogCache cache = new LogCache("ja_event_cache");

	public static int add(Context context, JSONObject event) {
		return cache.add(context, event);
	}

	public static JSONArray readAll(Context context) {
		return cache.readAll(context);
	}

	public static JSONArray getSentIndexes() {
		return cache.getSentIndexes();
	}

	public static void removeIndex(Context context, Integer index) {
		cache.removeIndex(context, index);
	}

	public static void deleteEntry(Context context, int index) {
		cache.deleteEntry(context, index);
	}
}

package com.ja.analytics.cache;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stored exception logs waiting to be sent.
 */
public class ExceptionCache {

	private static final LogCache cache = new LogCache("ja_exception_cache");

	/** The cache, or null without a context to store it in. */
	public static Object open(Context context) {
		return context == null ? null : cache;
	}

	public static int add(Context context, JSONObject exception) {
		return cache.add(context, exception);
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

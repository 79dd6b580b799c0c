package com.ja.analytics.cache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stored log entries of one kind, each under its own index. readAll hands out the entries and
 * remembers their indexes in the same order (getSentIndexes), so the sender can delete what it
 * has posted.
 */
class LogCache {

	private final String prefName;
	private final JSONArray sentIndexes = new JSONArray();

	LogCache(String prefName) {
		this.prefName = prefName;
	}

	private SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	synchronized int add(Context context, JSONObject entry) {
		SharedPreferences sp = prefs(context);
		int index = sp.getInt("next", 0);
		sp.edit().putString("e" + index, entry.toString()).putInt("next", index + 1).commit();
		return index;
	}

	synchronized JSONArray readAll(Context context) {
		List<Integer> indexes = new ArrayList<Integer>();
		for (String key : prefs(context).getAll().keySet()) {
			if (key.startsWith("e")) {
				indexes.add(Integer.valueOf(key.substring(1)));
			}
		}
		Collections.sort(indexes);
		JSONArray entries = new JSONArray();
		while (sentIndexes.length() > 0) {
			sentIndexes.remove(0);
		}
		for (Integer index : indexes) {
			try {
				entries.put(new JSONObject(prefs(context).getString("e" + index, "{}")));
				sentIndexes.put(index.intValue());
			} catch (Exception e) {
				deleteEntry(context, index);
			}
		}
		return entries;
	}

	synchronized JSONArray getSentIndexes() {
		return sentIndexes;
	}

	synchronized void removeIndex(Context context, Integer index) {
		for (int i = 0; i < sentIndexes.length(); i++) {
			if (sentIndexes.optInt(i, -1) == index.intValue()) {
				// the slot stays, marked -1, so the sender's positions keep their meaning
				try {
					sentIndexes.put(i, -1);
				} catch (Exception e) {
				}
			}
		}
	}

	synchronized void deleteEntry(Context context, int index) {
		prefs(context).edit().remove("e" + index).commit();
	}
}

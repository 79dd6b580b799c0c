package com.jd.smart.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small JSON helpers: a flat JSON object to a map of strings and back.
 */
public class JsonUtils {

    /**
     * {"1":"开"} gives {1=开}; values are kept as text (the map is typed as the caller needs).
     * Unreadable text gives an empty map.
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> jsonToMap(String json) {
        Map<String, V> map = new LinkedHashMap<String, V>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, (V) object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String toJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }
}

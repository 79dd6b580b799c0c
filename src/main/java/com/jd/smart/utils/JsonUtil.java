package com.jd.smart.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;

/** JSON helpers: maps and models to JSON text, and empty checks for arrays. */
public class JsonUtil {
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** A map goes through org.json (so JSONObject values nest as they are); other values through Gson. */
    public static String toJson(Object value) {
        if (value instanceof java.util.Map) {
            return new org.json.JSONObject((java.util.Map) value).toString();
        }
        return gson.toJson(value);
    }

    /** True for a null or empty array. */
    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isEmptyArray(JSONArray array) {
        return isEmpty(array);
    }
}

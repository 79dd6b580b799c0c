package com.jd.mobiledd.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson that writes packets to, and reads them from, the chat connection.
 */
public class JsonParser {

    private static Gson gson;

    public static synchronized void init() {
        if (gson == null) {
            gson = new GsonBuilder().disableHtmlEscaping().create();
        }
    }

    public static Gson getInstance() {
        init();
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return getInstance().fromJson(json, cls);
    }

    public static String toJson(Object packet) {
        return getInstance().toJson(packet);
    }
}

package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: the backend's memory. What the app saves through one endpoint is kept here by name,
 * so that other endpoints read it back. Handlers run on several threads: hold the store's lock
 * (synchronized (store) {...}) while changing what it returns.
 */
public class Store {

    private final Map<String, Object> data = new HashMap<String, Object>();

    /** The object kept under name, made empty on first use. */
    public synchronized JSONObject object(String name) {
        Object o = data.get(name);
        if (!(o instanceof JSONObject)) {
            o = new JSONObject();
            data.put(name, o);
        }
        return (JSONObject) o;
    }

    /** The list kept under name, made empty on first use. */
    public synchronized JSONArray list(String name) {
        Object o = data.get(name);
        if (!(o instanceof JSONArray)) {
            o = new JSONArray();
            data.put(name, o);
        }
        return (JSONArray) o;
    }

    public synchronized Object get(String name) {
        return data.get(name);
    }

    public synchronized void put(String name, Object value) {
        data.put(name, value);
    }

    public synchronized long nextId(String name) {
        Object o = data.get("id:" + name);
        long next = (o instanceof Long ? (Long) o : 0L) + 1;
        data.put("id:" + name, next);
        return next;
    }

    public synchronized void clear() {
        data.clear();
    }
}

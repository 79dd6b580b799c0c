package com.jd.mobiledd.sdk.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose nested objects and arrays come back as proxies, with "OrNull" getters that
 * give null for a missing or mistyped value instead of throwing.
 */
public class JSONObjectProxy extends JSONObject {

    public JSONObjectProxy() {
        super();
    }

    public JSONObjectProxy(String json) throws JSONException {
        super(json);
    }

    public JSONObjectProxy(JSONObject object) throws JSONException {
        super(object == null ? "{}" : object.toString());
    }

    @Override
    public JSONObjectProxy getJSONObject(String name) throws JSONException {
        return new JSONObjectProxy(super.getJSONObject(name));
    }

    @Override
    public JSONArrayPoxy getJSONArray(String name) throws JSONException {
        return new JSONArrayPoxy(super.getJSONArray(name));
    }

    public JSONObjectProxy getJSONObjectOrNull(String name) {
        try {
            return getJSONObject(name);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getStringOrNull(String name) {
        if (isNull(name)) {
            return null;
        }
        try {
            return getString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    public Integer getIntOrNull(String name) {
        try {
            return getInt(name);
        } catch (JSONException e) {
            return null;
        }
    }

    public Boolean getBooleanOrNull(String name) {
        try {
            return getBoolean(name);
        } catch (JSONException e) {
            return null;
        }
    }
}

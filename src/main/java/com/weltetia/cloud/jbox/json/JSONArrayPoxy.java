package com.weltetia.cloud.jbox.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSONArray whose object elements come back as JSONObjectProxy.
 */
public class JSONArrayPoxy extends JSONArray {

    public JSONArrayPoxy() {
        super();
    }

    public JSONArrayPoxy(String json) throws JSONException {
        super(json);
    }

    public JSONArrayPoxy(JSONArray array) throws JSONException {
        super(array == null ? "[]" : array.toString());
    }

    @Override
    public JSONObjectProxy getJSONObject(int index) throws JSONException {
        return new JSONObjectProxy(super.getJSONObject(index));
    }

    public JSONObjectProxy getJSONObjectOrNull(int index) {
        try {
            return getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }
}

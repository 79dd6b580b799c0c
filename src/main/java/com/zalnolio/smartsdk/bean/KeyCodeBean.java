/*
 * Decodes a Base64-wrapped JSON object and keeps its single "key_code" integer in a Serializable
 * bean.
 */
package com.zalnolio.smartsdk.bean;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Key code parsed from a Base64-encoded JSON string.
 */
public class KeyCodeBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int key_code;

    public static KeyCodeBean createFromJson(String base64Str) {
        if (!TextUtils.isEmpty(base64Str)) {
            try {
                // Null or empty input, bad Base64 and bad JSON all give null. A JSON object
                // without "key_code" gives a bean holding 0, so a real 0 cannot be told from an
                // absent key.
                String rs = new String(Base64.decode(base64Str, Base64.DEFAULT));
                JSONObject object = new JSONObject(rs);
                KeyCodeBean bean = new KeyCodeBean();
                bean.setKey_code(object.optInt("key_code"));
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getKey_code() {
        return key_code;
    }

    public void setKey_code(int key_code) {
        this.key_code = key_code;
    }

}

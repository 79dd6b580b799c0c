/*
 * Reads one integer from a Base64-wrapped JSON object under a key the caller names, so one bean
 * serves replies whose result field has different names.
 */
package com.zalnolio.smartsdk.bean;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Common integer result returned by the service; the JSON key is given by the caller.
 */
public class NormalResultBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private int result;

    public static NormalResultBean createFromJson(String base64Str, String key) {
        if (!TextUtils.isEmpty(base64Str)) {
            try {
                String rs = new String(Base64.decode(base64Str, Base64.DEFAULT));
                JSONObject object = new JSONObject(rs);
                NormalResultBean bean = new NormalResultBean();
                // An absent key gives 0 rather than a failure. For example, asking for "result" in
                // {"code":1} yields a bean with result 0.
                bean.setResult(object.optInt(key));
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

}

/*
 * Decodes a Base64-wrapped JSON reply into a result code, a worknumber string, the provider's IP
 * and its type, an audio mode and an os value, all stored in a Serializable bean. createFromJson
 * reads each key independently, so a reply may set some fields and leave the rest at their
 * defaults. It returns null only for empty input or a decode or parse error.
 */
package com.zalnolio.smartsdk.bean;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Unlike BrokerReceiveServerBean, result is not checked before the other fields are read, so the
 * provider fields are filled even when result is zero or negative.
 */
public class ReceiveServerResultBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int result;
    private String worknumber;
    private int provider_ip_type;
    private String provider_ip;
    private int audio_mode;
    private int os;

    public static ReceiveServerResultBean createFromJson(String base64Str) {
        if (!TextUtils.isEmpty(base64Str)) {
            try {
                // Missing string keys give "" rather than null, and missing numeric keys give 0.
                String rs = new String(Base64.decode(base64Str, Base64.DEFAULT));
                JSONObject object = new JSONObject(rs);
                ReceiveServerResultBean bean = new ReceiveServerResultBean();
                bean.setResult(object.optInt("result"));
                bean.setWorknumber(object.optString("worknumber"));
                bean.setProvider_ip_type(object.optInt("provider_ip_type"));
                bean.setProvider_ip(object.optString("provider_ip"));
                bean.setAudio_mode(object.optInt("audio_mode"));
                bean.setOs(object.optInt("os"));
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getAudio_mode() {
        return audio_mode;
    }

    public int getOs() {
        return os;
    }

    public String getProvider_ip() {
        return provider_ip;
    }

    public int getProvider_ip_type() {
        return provider_ip_type;
    }

    public int getResult() {
        return result;
    }

    public String getWorknumber() {
        return worknumber;
    }

    public void setAudio_mode(int audio_mode) {
        this.audio_mode = audio_mode;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setProvider_ip(String provider_ip) {
        this.provider_ip = provider_ip;
    }

    public void setProvider_ip_type(int provider_ip_type) {
        this.provider_ip_type = provider_ip_type;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setWorknumber(String worknumber) {
        this.worknumber = worknumber;
    }
}

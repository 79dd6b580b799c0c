/*
 * Decodes a Base64-wrapped JSON object giving the provider's NAT address: an IP string, its type
 * and a port. createFromJson copies the three keys through the setters into a Serializable bean.
 * It returns null for empty input or for any decode or parse error.
 */
package com.zalnolio.smartsdk.bean;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The NAT server address and NAT port entity of the provider.
 */

public class ProviderNATBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private int provider_nat_ip_type;
    private String provider_nat_ip;
    private int provider_nat_port;

    public static ProviderNATBean createFromJson(String base64Str) {
        if (!TextUtils.isEmpty(base64Str)) {
            try {
                // Keys are read by their exact snake_case names. A missing provider_nat_ip becomes
                // "", and missing numbers become 0, so a port of 0 may mean the key was absent.
                String rs = new String(Base64.decode(base64Str, Base64.DEFAULT));
                JSONObject object = new JSONObject(rs);
                ProviderNATBean bean = new ProviderNATBean();
                bean.setProvider_nat_ip_type(object.optInt("provider_nat_ip_type"));
                bean.setProvider_nat_ip(object.optString("provider_nat_ip"));
                bean.setProvider_nat_port(object.optInt("provider_nat_port"));
                return bean;
            } catch (Exception e) {
                // The stack trace is printed and execution falls through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getProvider_nat_ip() {
        return provider_nat_ip;
    }

    public int getProvider_nat_ip_type() {
        return provider_nat_ip_type;
    }

    public int getProvider_nat_port() {
        return provider_nat_port;
    }

    /**
     * NAT IP address of the provider
     */
    public void setProvider_nat_ip(String provider_nat_ip) {
        this.provider_nat_ip = provider_nat_ip;
    }

    /**
     * Type of the provider's NAT IP address
     */
    public void setProvider_nat_ip_type(int provider_nat_ip_type) {
        this.provider_nat_ip_type = provider_nat_ip_type;
    }

    /**
     * NAT port of the provider
     */
    public void setProvider_nat_port(int provider_nat_port) {
        this.provider_nat_port = provider_nat_port;
    }
}

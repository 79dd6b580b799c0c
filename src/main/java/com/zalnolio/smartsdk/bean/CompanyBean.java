/*
 * Decodes a Base64 string into JSON and copies a company ID plus its server's IP, IP type and port
 * into a Serializable bean. createFromJson fills the bean through the setters, which store values
 * without checks.
 */
package com.zalnolio.smartsdk.bean;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Company information and its assigned server, parsed from a Base64-encoded JSON string.
 */
public class CompanyBean implements Serializable {
    /**
     * A fixed version number, so Java serialization does not compute one from the class shape;
     * incompatible field changes need a new value.
     */
    private static final long serialVersionUID = 1L;
    private int companyId;
    private int ipType;
    private String ip;
    private int port;

    public static CompanyBean createFromJson(String base64Str) {
        if (!TextUtils.isEmpty(base64Str)) {
            try {
                // Null or empty input returns null without decoding. Bad Base64 or JSON is caught
                // below, printed, and also yields null, so callers cannot tell a failure from
                // empty input. Missing keys become 0, or "" for ip.
                String rs = new String(Base64.decode(base64Str, Base64.DEFAULT));
                JSONObject object = new JSONObject(rs);
                CompanyBean bean = new CompanyBean();
                bean.setCompanyId(object.optInt("company_id"));
                bean.setIpType(object.optInt("ip_type"));
                bean.setIp(object.optString("ip"));
                bean.setPort(object.optInt("port"));
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getIp() {
        return ip;
    }

    public int getIpType() {
        return ipType;
    }

    public int getPort() {
        return port;
    }

    /**
     * Company ID
     */
    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /**
     * IP address of the server
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Type of the server's IP address
     */
    public void setIpType(int ipType) {
        this.ipType = ipType;
    }

    /**
     * Port of the server
     */
    public void setPort(int port) {
        this.port = port;
    }
}

package com.jd.smart.jdlink.model;

import com.jd.smart.model.ProductModel;

import java.io.Serializable;

/**
 * What one add-device run needs, handed from page to page: the product, the home network the
 * device is to join, and why the flow runs (pass_action "reset_wifi", "re_bind" or a new device).
 */
public class ConfigParams implements Serializable {
    public ProductModel productModel;
    public String wifi_ssid;
    public String wifi_password;
    public String wifi_bssid;
    public String mac_id;
    /** The QR text the flow started from, kept with the bind record. */
    public String qrCode;
    public String pass_action;
    public String feedid;
    public String deviceId;
    public String device_name;
    public int bindType;
    public boolean isRetry;
    public boolean canConfig = true;
}

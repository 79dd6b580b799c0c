package com.jd.smart.model;

import java.io.Serializable;

/**
 * 局域网内发现的设备：服务名里的设备名和 MAC，服务的 IP，以及是否在本地网络中找到。
 */
public class ManageDevice implements Serializable {
    private String deviceMac;
    private String deviceName;
    private String ip;
    private boolean location;

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }
}

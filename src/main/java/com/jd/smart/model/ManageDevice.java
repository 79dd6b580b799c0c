package com.jd.smart.model;

import java.io.Serializable;

/**
 * A device found on the LAN through mDNS: its name and MAC from the service name, and its address.
 * location is true for a device found on the local network.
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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }
}

package com.jd.smart.model.dev;

import java.io.Serializable;

/**
 * A device found on the LAN by discovery, as the JDLink library reports it, plus what the backend
 * says about it (bind status and users). originalString keeps the device's own JSON, which is
 * sent back to it unchanged in the write command. Two models are the same device when the MAC is.
 */
public class ScanDeviceModel implements Serializable {
    private String mac;
    private String productuuid;
    private String feedid;
    private String name;
    private String ip;
    private String lancon;
    private String trantype;
    private String devkey;
    private int bind_status;
    private String[] bind_users;
    private String accesskey;
    private String typeIdentifier;
    private String eProtocolVer;
    private String smartLinkSoftwareVersion;
    private String smartLinkHardwareVersion;
    private String smartLinkDevfileVersion;
    private String smartLinkPlatform;
    private transient String originalString;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getProductuuid() {
        return productuuid;
    }

    public void setProductuuid(String productuuid) {
        this.productuuid = productuuid;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLancon() {
        return lancon;
    }

    public int getBind_status() {
        return bind_status;
    }

    public void setBind_status(int bind_status) {
        this.bind_status = bind_status;
    }

    public String[] getBind_users() {
        return bind_users;
    }

    public void setBind_users(String[] bind_users) {
        this.bind_users = bind_users;
    }

    public String getTypeIdentifier() {
        return typeIdentifier;
    }

    public String geteProtocolVer() {
        return eProtocolVer;
    }

    public String getSmartLinkSoftwareVersion() {
        return smartLinkSoftwareVersion;
    }

    public String getSmartLinkHardwareVersion() {
        return smartLinkHardwareVersion;
    }

    public String getSmartLinkDevfileVersion() {
        return smartLinkDevfileVersion;
    }

    public String getSmartLinkPlatform() {
        return smartLinkPlatform;
    }

    public String getOriginalString() {
        return originalString;
    }

    public void setOriginalString(String originalString) {
        this.originalString = originalString;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    @Override
    public String toString() {
        return "ScanDeviceModel{mac=" + mac + ", productuuid=" + productuuid + ", feedid=" + feedid + ", bind_status=" + bind_status + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScanDeviceModel)) return false;
        String other = ((ScanDeviceModel) o).mac;
        return mac == null ? other == null : mac.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return mac == null ? 0 : mac.toUpperCase().hashCode();
    }
}

/*
 * Plain data holder for a stored device record and its LAN and WAN online flags. Its accessors use
 * underscore names that mirror the constructor parameters, while the fields are camel-case.
 * setDevice_sub_type is the only setter with logic and rewrites some negative values before
 * storing them.
 */
package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.utils.Util;

public class Device {

    /**
     * Boxed, so it stays null until a value is assigned, as with the no-argument constructor.
     */
    private Long id;
    private String deviceId;
    private String deviceSn;
    private String deviceName;
    private String deviceSsid;
    private byte deviceType;
    private byte deviceProtocolVersion;
    private String deviceDescription;
    private short deviceSubType;
    private boolean isLanOnline;
    private boolean isWanOnline;

    public Device() {
    }

    public Device(Long id) {
        this.id = id;
    }

    /**
     * Assigns each field directly; unlike setDevice_sub_type, this constructor stores the sub-type
     * argument without normalising it.
     */
    public Device(Long id, String device_sn, String device_id, String device_name, String device_ssid, byte device_type, byte device_protocol_version, short device_sub_type, boolean is_lan_online, boolean is_wan_online, String device_description) {
        this.id = id;
        this.deviceSn = device_sn;
        this.deviceId = device_id;
        this.deviceName = device_name;
        this.deviceSsid = device_ssid;
        this.deviceType = device_type;
        this.deviceProtocolVersion = device_protocol_version;
        this.deviceSubType = device_sub_type;
        this.isLanOnline = is_lan_online;
        this.isWanOnline = is_wan_online;
        this.deviceDescription = device_description;
    }

    public String getDevice_description() {
        return this.deviceDescription;
    }

    public String getDevice_id() {
        return this.deviceId;
    }

    public String getDevice_name() {
        return this.deviceName;
    }

    public byte getDevice_protocol_version() {
        return this.deviceProtocolVersion;
    }

    public String getDevice_sn() {
        return this.deviceSn;
    }

    public String getDevice_ssid() {
        return this.deviceSsid;
    }

    public short getDevice_sub_type() {
        return this.deviceSubType;
    }

    public byte getDevice_type() {
        return this.deviceType;
    }

    public Long getId() {
        return this.id;
    }

    public boolean getIs_lan_online() {
        return this.isLanOnline;
    }

    public boolean getIs_wan_online() {
        return this.isWanOnline;
    }

    public void setDevice_description(String device_description) {
        this.deviceDescription = device_description;
    }

    public void setDevice_id(String device_id) {
        this.deviceId = device_id;
    }

    public void setDevice_name(String device_name) {
        this.deviceName = device_name;
    }

    public void setDevice_protocol_version(byte device_protocol_version) {
        this.deviceProtocolVersion = device_protocol_version;
    }

    public void setDevice_sn(String device_sn) {
        this.deviceSn = device_sn;
    }

    public void setDevice_ssid(String device_ssid) {
        this.deviceSsid = device_ssid;
    }

    public void setDevice_sub_type(short device_sub_type) {
        // 负值且第二个字节为 0xFF 时只保留低 8 位
        if (device_sub_type < 0) {
            byte[] area = Util.shortToByte(device_sub_type);
            // A Java byte of -1 holds the bit pattern 0xFF.
            if (area[1] == -1) {
                // Masking keeps only the low byte as a non-negative value: for example, -1
                // (0xFFFF) passes the check and is stored as 255.
                device_sub_type = (short) (device_sub_type & 0x000000FF);
            }
        }

        this.deviceSubType = device_sub_type;
    }

    public void setDevice_type(byte device_type) {
        this.deviceType = device_type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIs_lan_online(boolean is_lan_online) {
        this.isLanOnline = is_lan_online;
    }

    public void setIs_wan_online(boolean is_wan_online) {
        this.isWanOnline = is_wan_online;
    }
}

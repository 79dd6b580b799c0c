/*
 * Holds, as public mutable fields, what a device reported about itself during discovery. Device's
 * constructor copies the identity fields from here; ip, port and connectedSsid are kept only in
 * this class.
 */
package com.branoro.ai.binddevice.sdk.datas;

import java.io.Serializable;

public class BroadcastDevice implements Serializable {
    public String ssid;         //热点SSID
    public String ip;           //热点IP地址
    public String name;         //设备名称
    public String sn;           //设备sn
    public byte deviceType;     //设备类型
    public String deviceId;     //设备ID
    public int port;            //热点端口号
    public String connectedSsid;//已经连接的SSID
    public byte protocolVersion;//协议版本号
    public short deviceSubType; //设备子类型

    /**
     * These are static and not final, so every caller shares the same two defaults and any code
     * can reassign them at runtime.
     */
    public static String DEFAULT_IP = "192.168.1.1";
    public static int DEFAULT_PORT = 6444;

    @Override
    public String toString() {
        return "BroadcastDevice{" +
                "mSSID='" + ssid + '\'' +
                ", mIP='" + ip + '\'' +
                ", mName='" + name + '\'' +
                ", mSN='" + sn + '\'' +
                ", mDeviceType=" + deviceType +
                ", mDeviceId='" + deviceId + '\'' +
                ", mPort=" + port +
                ", mConnectedSsid='" + connectedSsid + '\'' +
                ", mProtocolVersion=" + protocolVersion +
                ", mDeviceSubType=" + deviceSubType +
                '}';
    }
}

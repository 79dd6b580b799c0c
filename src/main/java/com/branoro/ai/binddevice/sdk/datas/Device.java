/*
 * Describes a device taking part in binding. It is built either from a BroadcastDevice or by
 * copying another Device and adding a virtual ID; after that, only the third-party model can be
 * changed. SN, type, subtype, name, virtual ID and model have getters, while SSID, protocol
 * version and device ID can be seen only through toString.
 */
package com.branoro.ai.binddevice.sdk.datas;

import java.io.Serializable;

public class Device implements Serializable {
    private String mSn;             //设备SN号
    private byte mDeviceType;       //设备类型
    private short mDeviceSubType;   //设备子类型
    private String mVirtualId;      //虚拟ID
    private String mSSID;
    private byte mProtocolVersion;
    private String mDeviceName;     //设备名称
    private String mDeviceId;
    private String mThirdModel;     //三方平台model信息

    /**
     * Copies only the identity fields; ip, port and connectedSsid are dropped. mVirtualId and
     * mThirdModel stay null, and a null argument throws NullPointerException.
     */
    public Device(BroadcastDevice broadcastDevice) {
        this.mSSID = broadcastDevice.ssid;
        this.mSn = broadcastDevice.sn;
        this.mDeviceName = broadcastDevice.name;
        this.mProtocolVersion = broadcastDevice.protocolVersion;
        this.mDeviceType = broadcastDevice.deviceType;
        this.mDeviceSubType = broadcastDevice.deviceSubType;
        this.mDeviceId = broadcastDevice.deviceId;
    }

    /**
     * Copies the same seven identity fields from the source Device and sets the given virtual ID.
     * mThirdModel is not copied, so it starts as null even if the source had a value.
     */
    public Device(Device virtualDevice, String virtualId) {
        this.mSSID = virtualDevice.mSSID;
        this.mSn = virtualDevice.mSn;
        this.mDeviceName = virtualDevice.mDeviceName;
        this.mProtocolVersion = virtualDevice.mProtocolVersion;
        this.mDeviceType = virtualDevice.mDeviceType;
        this.mDeviceSubType = virtualDevice.mDeviceSubType;
        this.mDeviceId = virtualDevice.mDeviceId;

        this.mVirtualId = virtualId;
    }

    public final String getSn() {
        return this.mSn;
    }

    /**
     * Turns null into an empty string, so after any call getThirdModel never returns null. Before
     * the first call it still returns null.
     */
    public final void setThirdModel(String mThirdModel) {
        if (mThirdModel == null) mThirdModel = "";
        this.mThirdModel = mThirdModel;
    }

    public final short getDeviceSubType() {
        return this.mDeviceSubType;
    }

    public final byte getDeviceType() {
        return mDeviceType;
    }

    public final String getDeviceName() {
        return this.mDeviceName;
    }

    public final String getVirtualId() {
        return this.mVirtualId;
    }

    public final String getThirdModel() {
        return mThirdModel;
    }

    @Override
    public String toString() {
        return "Device{" +
                "mSn='" + mSn + '\'' +
                ", mDeviceType=" + mDeviceType +
                ", mDeviceSubType=" + mDeviceSubType +
                ", mVirtualId='" + mVirtualId + '\'' +
                ", mSSID='" + mSSID + '\'' +
                ", mProtocolVersion=" + mProtocolVersion +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mThirdModel='" + mThirdModel + '\'' +
                '}';
    }
}

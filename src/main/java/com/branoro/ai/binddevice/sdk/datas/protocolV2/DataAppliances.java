/*
 * Carries the device identity (type, ID, protocol and subtype) that the message header and the
 * full message inherit. Both constructors only assign fields and do no validation.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

/**
 * 家电2.0协议相关<br/>
 * 请求和返回的协议结构
 */
public class DataAppliances extends Data {
    public byte deviceType;
    public String deviceId;
    public byte deviceProtocol;
    public short deviceSubType;

    public DataAppliances() {}

    public DataAppliances(byte deviceType, String deviceId,
            byte deviceProtocol, short deviceSubType) {
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.deviceProtocol = deviceProtocol;
        this.deviceSubType = deviceSubType;
    }

    @Override
    public String toString() {
        // The appended super.toString() is Object's class-name@hash form, because Data does not
        // override toString.
        return new StringBuffer(
                "DataAppliances<mDeviceType:").append(deviceType)
                        .append(",mDeviceID:").append(deviceId)
                        .append(",mDeviceProtocol:").append(deviceProtocol)
                        .append(",mDeviceSubType:").append(deviceSubType)
                        .append(super.toString()).append(">").toString();
    }
}

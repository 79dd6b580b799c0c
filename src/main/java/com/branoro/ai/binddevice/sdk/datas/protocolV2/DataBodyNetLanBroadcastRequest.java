/*
 * Broadcast request body built for sending. getBytes writes the device type, the SSID's byte
 * length and then the SSID bytes. parse returns null.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;

public class DataBodyNetLanBroadcastRequest extends DataBodyNetAppliances {
    private static final long serialVersionUID = 1213271632483225011L;

    public long frequency = 5000;

    // 设备类型
    public byte deviceType;

    public byte ssidLength;
    public String ssid;

    public final DataBodyAppliances parse(byte[] messageBody) {
        return null;
    }

    public final byte[] getBytes() {
        byte[] tpMessage;
        // The length byte comes from the encoded SSID bytes, not from the ssidLength field, and
        // the cast to byte keeps only the low 8 bits. For example, ssid "home" gives {deviceType,
        // 4, 'h','o','m','e'}, and a null ssid gives the two bytes {deviceType, 0}.
        if (this.ssid != null) {
            tpMessage = new byte[2 + this.ssid.getBytes().length];
            tpMessage[1] = (byte) (this.ssid.getBytes().length);
            System.arraycopy(this.ssid.getBytes(), 0, tpMessage, 2,
                    this.ssid.getBytes().length);
        } else {
            tpMessage = new byte[2];
            tpMessage[1] = 0;
        }
        tpMessage[0] = this.deviceType;
        return tpMessage;
    }

    @Override
    public String toString() {
        return new StringBuffer("DataBodyNetLanBroadcastRequest<")
                .append("mFrequency:").append(this.frequency)
                .append("mDeviceType:").append(this.deviceType)
                .append("mSSIDLength:").append(this.ssidLength)
                .append("mSSID:").append(this.ssid)
                .append(super.toString())
                .append(">").toString();
    }
}

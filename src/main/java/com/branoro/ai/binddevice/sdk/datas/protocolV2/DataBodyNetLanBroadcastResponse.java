/*
 * Decodes a device's LAN broadcast reply into its IP, port, serial number and SSID. parse hands
 * the work to parseBody, which returns this on success and null for any rejected payload. Callers
 * must therefore check the returned value for null rather than checking the fields.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

import java.net.InetAddress;

/**
 * 获取局域网模式响应
 */
public class DataBodyNetLanBroadcastResponse extends DataBodyNetAppliances {
    public String deviceIp;
    public int devicePort;
    public String deviceSn;
    public byte ssidLength;
    public String ssid;

    private DataBodyNetLanBroadcastResponse parseBody(byte[] messageBody) {
        // Payload layout: a 4-byte IP, a 4-byte port, a 32-byte SN, then the SSID length at index
        // 40, followed by the SSID itself. The smallest accepted payload is 41 bytes.
        if (null == messageBody || messageBody.length < (4 + 4 + 32 + 1)) {
            return null;
        } else if (messageBody[40] <= 0x00
                || messageBody[40] > (messageBody.length - 4 - 4 - 32 - 1)) {
            // This branch is reached when the length byte is zero, is negative as a signed byte
            // (128–255 unsigned), or is larger than the number of bytes after index 40.
            return null;
        } else {
            try {
                byte[] deviceIpBuff = new byte[4];
                // The IP arrives lowest octet first, so the bytes are reversed; 0x64, 0x01, 0xA8,
                // 0xC0 becomes 192.168.1.100.
                deviceIpBuff[0] = messageBody[3];
                deviceIpBuff[1] = messageBody[2];
                deviceIpBuff[2] = messageBody[1];
                deviceIpBuff[3] = messageBody[0];
                deviceIp = InetAddress.getByAddress(deviceIpBuff)
                        .getHostAddress();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            byte[] devicePortBuffer = new byte[4];
            devicePortBuffer[0] = messageBody[4];
            devicePortBuffer[1] = messageBody[5];
            devicePortBuffer[2] = messageBody[6];
            devicePortBuffer[3] = messageBody[7];
            int[] tempInt = new int[4];
            for (int i = 0; i < 4; i++) {
                tempInt[i] = devicePortBuffer[i] & 0xff;
            }
            int temp;
            temp = 0;
            // The port is also little-endian; bytes 0x2C, 0x19, 0x00, 0x00 combine to 0x192C,
            // which is 6444.
            for (int i = 0; i < 4; i++) {
                temp = temp | ((tempInt[i]) << 8 * i);
            }
            devicePort = temp;

            // The SN is decoded with the platform charset over all 32 bytes, so any zero padding
            // stays in the string as NUL characters.
            deviceSn = new String(messageBody, 8, 32);
            ssidLength = messageBody[40];
            ssid = new String(messageBody, 41, ssidLength);
        }
        return this;
    }

    @Override
    public final DataBodyAppliances parse(byte[] messageBody) {
        return parseBody(messageBody);
    }

    @Override
    public final byte[] getBytes() {
        return null;
    }

    @Override
    public String toString() {
        return new StringBuffer(
                "DataBodyNetLanBroadcastResponse<").append("mDeviceIP:").append(this.deviceIp)
                        .append("mDevicePort:").append(this.devicePort).append("mDeviceSN:").append(this.deviceSn)
                        .append("mSSID:").append(this.ssid).append(super.toString())
                        .append(">").toString();
    }
}

/*
 * Send-only body that assigns a device ID. getBytes builds a fixed 38-byte frame: a 32-byte ID
 * padded with zeros, then a 6-byte MAC. parse returns null.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

import com.branoro.ai.binddevice.sdk.utility.ByteUtils;

/**
 * 为其他设备分配设备ID
 *
 */
public class DataBodyNetAssignDevIDRequest extends DataBodyNetAppliances {
    private static final long serialVersionUID = -2855074936475944440L;

    public String deviceId;    //最大长度不超过32
    public String macAddress;

    @Override
    public final DataBodyAppliances parse(byte[] messageBody) {
        return null;
    }

    @Override
    public final byte[] getBytes() {
        byte[] bytes = new byte[32 + 6];
        // If the ID is null, empty or longer than 32 characters, the ID region stays all zeros.
        // The MAC region is also left as zeros when no MAC is given.
        if (deviceId != null && deviceId.length() > 0 && deviceId.length() <= 32) {
            System.arraycopy(deviceId.getBytes(), 0, bytes, 0, deviceId.getBytes().length);
        }
        if (macAddress != null && macAddress.length() > 0) {
            System.arraycopy(ByteUtils.toBytes(macAddress), 0, bytes, 32, 6);
        }
        return bytes;
    }
}

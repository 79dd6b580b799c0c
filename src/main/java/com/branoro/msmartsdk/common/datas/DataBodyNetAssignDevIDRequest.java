package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

import java.nio.charset.StandardCharsets;

/** Gives a device its id: the 6 id bytes (hex mDeviceID) followed by its serial (32 bytes, zero padded). */
public class DataBodyNetAssignDevIDRequest extends DataBodyNetAppliances {
    private static final long serialVersionUID = -2855074936475944440L;
    public String mDeviceID;
    public String mDeviceSN;

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[6 + 32];
        byte[] id = Util.hexStringToBytes(mDeviceID == null ? Util.DEFAULT_DEVICE_ID : mDeviceID);
        System.arraycopy(id, 0, bytes, 0, Math.min(6, id.length));
        if (mDeviceSN != null) {
            byte[] sn = mDeviceSN.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(sn, 0, bytes, 6, Math.min(32, sn.length));
        }
        return bytes;
    }
}

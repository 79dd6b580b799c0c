package com.branoro.msmartsdk.common.datas;

/**
 * 获取设备基础信息的包身
 *
 */

public class DataBodyDevGetInformationResponse extends DataBodyDevAppliances {
    public byte mDeviceType;
    public short mDeviceSubType;
    public byte[] mData;

    @Override
    public byte[] toBytes() {
        return mData;
    }

    @Override
    public DataBodyDevGetInformationResponse toObject(byte[] content) {
        mData = content;
        if (content != null && content.length > 3) {
            mDeviceType = content[1];
            // The low byte is masked to 0xFF before combining, so it never sets the
            // high bits. Example: {_,_,0x10,0x02} gives 0x0210.
            mDeviceSubType = (short) ((content[3] << 8) | (content[2] & 0xFF));
        }
        return this;
    }
}

/*
 * Device body that pairs a command byte with an arbitrary byte array, for custom bodies that have
 * no class of their own. toBytes returns the stored array, and toObject replaces it. Neither
 * method copies the array.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

/**
 * 包身工具类 - 直接存储字节数组。
 * 为了通用设备的自定义包身而设节
 */
public class DataBodyDevBytesAppliances extends DataBodyDevAppliances {
    public static final String NAME = "DataBodyDevBytesAppliances";
    private static final long serialVersionUID = -4665574633188341963L;

    public byte[] mBytes;

    public DataBodyDevBytesAppliances() {
    }

    public DataBodyDevBytesAppliances(byte mCommandType, byte[] mBytes) {
        super(mCommandType);
        this.mBytes = mBytes;
    }

    /**
     * Converts another device body by keeping its command and taking its toBytes() once. For a
     * plain DataBodyDevAppliances that result is the single zero byte.
     */
    public DataBodyDevBytesAppliances(DataBodyDevAppliances body) {
        super(body.mCommandType);
        this.mBytes = body.toBytes();
    }

    @Override
    public byte[] toBytes() {
        return mBytes;
    }

    @Override
    public DataBodyDevAppliances toObject(byte[] content) {
        this.mBytes = content;
        return this;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(NAME).append("<");
        buffer.append("mBytes").append(":").append(Util.bytesToHexString(this.mBytes));
        buffer.append(super.toString()).append(">");
        return buffer.toString();
    }
}

/*
 * Wraps a byte array that was encoded elsewhere as a network body, so that payload can be sent as
 * it is. toBytes hands back the stored array itself. toObject stores the given array and returns
 * this, without parsing or copying it.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.Util;

/**
 * 包身工具类 - 直接存储字节数组。
 */
public class DataBodyBytesAppliances extends DataBodyNetAppliances {
    public static final String NAME = "DataBodyNetBytesAppliances";

    public byte[] mBytes;

    public DataBodyBytesAppliances() {
    }

    public DataBodyBytesAppliances(byte[] content) {
        this.mBytes = content;
    }

    /**
     * Encodes the other body once, when this object is built. Later changes to that body are not
     * seen, and a null from its toBytes is stored as null.
     */
    public DataBodyBytesAppliances(DataBodyAppliances body) {
        this.mBytes = body.toBytes();
    }

    @Override
    public byte[] toBytes() {
        return mBytes;
    }

    @Override
    public DataBodyAppliances toObject(byte[] content) {
        this.mBytes = content;
        return this;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(NAME).append("<");
        // Logs the payload as the text that Util.bytesToHexString makes of the array.
        buffer.append("mBytes").append(":").append(Util.bytesToHexString(this.mBytes));
        buffer.append(super.toString()).append(">");
        return buffer.toString();
    }
}

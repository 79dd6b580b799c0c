/*
 * Device-command body used while the payload type is still unknown. parse keeps the raw array by
 * reference and getBytes returns that same array, instead of the single zero byte the base class
 * gives.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

import com.branoro.ai.binddevice.sdk.utility.ByteUtils;

/**
 * 数据类型不能确定前返回的二进制数据
 */
public class DataBodyDevBytesAppliances extends DataBodyDevAppliances {
    private static final long serialVersionUID = -4665574633188341963L;
    public byte[] bytes;

    @Override
    public final DataBodyDevAppliances parse(byte[] messageBody) {
        this.bytes = messageBody;
        return this;
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }

    @Override
    public String toString() {
        return new StringBuffer("DataBodyDevBytesAppliances<mBytes:").append(ByteUtils.toHexString(bytes))
                .append(super.toString()).append(">").toString();
    }
}

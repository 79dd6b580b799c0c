/*
 * Net-command body that keeps the raw payload unparsed. parse stores the given array reference and
 * returns this, and getBytes hands back that same array, so a change made through either side
 * shows in both.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

import com.branoro.ai.binddevice.sdk.utility.ByteUtils;

public class DataBodyBytesAppliances extends DataBodyNetAppliances {
    public byte[] bytes;

    @Override
    public final DataBodyAppliances parse(byte[] messageBody) {
        this.bytes = messageBody;
        return this;
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }

    @Override
    public String toString() {
        return new StringBuffer(
                "DataBodyNetBytesAppliances<mBytes:").append(ByteUtils.toHexString(bytes)).append(super.toString())
                .append(">").toString();
    }
}

/*
 * Receive-only body. parse reads resultCode from byte 0 and detail from byte 1 when at least two
 * bytes arrive; with fewer, both keep their previous values. getBytes returns null.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

/**
 * 配网模式响应
 */
public class DataBodyNetConfigWifiResponse extends DataBodyNetAppliances {
    private static final long serialVersionUID = -3030753203877648336L;
    public byte resultCode;//结果码
    public byte detail;  //错误码明细

    @Override
    public final DataBodyAppliances parse(byte[] messageBody) {
        if (null != messageBody && messageBody.length > 1) {
            this.resultCode = messageBody[0];
            this.detail = messageBody[1];
        }
        return this;
    }

    @Override
    public final byte[] getBytes() {
        return null;
    }

}

/*
 * Send-only body that serialises mode as a single byte. It inherits parse, which returns this.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

/**
 * 切换配网模式请求
 */
public class DataBodyNetSwitchWifiModeRequest extends DataBodyNetAppliances {
    private static final long serialVersionUID = -5090621664118908012L;
    public byte mode;  //配网模式

    @Override
    public final byte[] getBytes() {
        return new byte[] { mode };
    }
}

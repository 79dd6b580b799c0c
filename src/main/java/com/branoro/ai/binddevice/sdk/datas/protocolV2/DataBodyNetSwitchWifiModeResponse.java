/*
 * parse reads mode from the first payload byte and leaves it unchanged when the payload is null or
 * empty. getBytes is inherited and gives one zero byte.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

/**
 * 配网模式响应
 */
public class DataBodyNetSwitchWifiModeResponse extends DataBodyNetAppliances {
    private static final long serialVersionUID = -4906025494656110571L;
    public byte mode;  //配网模式

    @Override
    public final DataBodyAppliances parse(byte[] messageBody) {
        if (null != messageBody && messageBody.length > 0) {
            this.mode = messageBody[0];
        }
        return this;
    }
}

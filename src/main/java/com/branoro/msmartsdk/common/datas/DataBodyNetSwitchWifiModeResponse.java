package com.branoro.msmartsdk.common.datas;

/** The device's answer to a mode switch: the mode it is in. */
public class DataBodyNetSwitchWifiModeResponse extends DataBodyNetAppliances {
    private static final long serialVersionUID = -4906025494656110571L;
    public byte mode;

    @Override
    public DataBodyAppliances toObject(byte[] content) {
        if (content != null && content.length > 0) {
            this.mode = content[0];
        }
        return this;
    }
}

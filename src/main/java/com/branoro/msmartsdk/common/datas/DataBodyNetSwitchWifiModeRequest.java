package com.branoro.msmartsdk.common.datas;

/** Tells a device to switch its Wi-Fi mode (1: join the router as a station). */
public class DataBodyNetSwitchWifiModeRequest extends DataBodyNetAppliances {
    private static final long serialVersionUID = -5090621664118908012L;
    public byte mode;

    @Override
    public byte[] toBytes() {
        return new byte[]{mode};
    }
}

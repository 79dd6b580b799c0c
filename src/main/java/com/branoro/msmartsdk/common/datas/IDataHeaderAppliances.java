package com.branoro.msmartsdk.common.datas;

/** Message types of the 0x5A5A frames (the answer of a request has the high bit set). */
public interface IDataHeaderAppliances {
    short MESSAGE_TYPE_HEARTBEAT = 0x007B;
    short MESSAGE_TYPE_TRANSPARENT = 0x0020;
    short MESSAGE_TYPE_LAN_BROADCAST = 0x007A;
    short MESSAGE_TYPE_ASSIGN_DEVICE_ID = 0x0043;
    short MESSAGE_TYPE_CONFIG_WIFI = 0x0068;
    short MESSAGE_TYPE_SWITCH_WIFI_MODE = 0x0081;
}

package com.branoro.msmartsdk.common.datas;

/** Message types of the 0x5A5A frames (the answer of a request has the high bit set). */
public interface IDataHeaderAppliances {
    short MESSAGE_TYPE_LAN_BROADCAST = 0x007A;
}

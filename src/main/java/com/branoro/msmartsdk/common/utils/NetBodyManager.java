package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataBodyAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyBytesAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyNetAppliances;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

/** Network-level bodies of 0x5A5A frames: a body's own bytes, and the typed body of a received frame by its message type. */
public class NetBodyManager {

    public static byte[] parcel(DataMessageAppliances message) {
        return message.mDataBody == null ? new byte[1] : message.mDataBody.toBytes();
    }

    public static DataBodyAppliances parse(DataMessageAppliances message) {
        if (!(message.mDataBody instanceof DataBodyBytesAppliances)) {
            return null;
        }
        DataBodyNetAppliances body = DataBodyNetAppliances.getBody(message.mMessageType);
        if (body == null) {
            return null;
        }
        return body.toObject(((DataBodyBytesAppliances) message.mDataBody).mBytes);
    }
}

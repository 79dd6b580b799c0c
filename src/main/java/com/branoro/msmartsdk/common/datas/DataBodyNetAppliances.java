/*
 * Base class for network-layer bodies, with a static registry from a message type int to the class
 * name of the body that handles it. getBody builds that body through HelperReflect.getObject, or
 * returns null when the type has no entry. putBody lets other code add entries or replace existing
 * ones. By default toBytes gives one zero byte and toObject leaves the object unchanged, so each
 * subclass overrides the direction it supports.
 */
package com.branoro.msmartsdk.common.datas;

import android.util.SparseArray;

import com.branoro.msmartsdk.common.utils.HelperReflect;

public class DataBodyNetAppliances extends DataBodyAppliances implements IDataHeaderAppliances {

    public static final String NAME = "DataBodyNetAppliances";
    // message type -> body class name
    private static SparseArray<String> sDevBodyNames = new SparseArray<String>();
    static {
        // Several keys are negative, so a message type must be looked up as the same signed int it
        // was registered with. The broadcast response class is reachable under both 122 and
        // -32646.
        putBody(-32664, "com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse");
        putBody(-32639, "com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse");
        putBody(-32646, "com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse");
        putBody(122, "com.branoro.msmartsdk.common.datas.DataBodyNetLanBroadcastResponse");
        putBody(-32701, "com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDResponse");
        putBody(-32701, "com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDResponse");
        // Request classes are registered too, so a lookup can return a request body as well as a
        // response body.
        putBody(135, "com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionRequest");
        putBody(-32633, "com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareVersionResponse");
        putBody(130, "com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareRebootRequest");
        putBody(-32638, "com.branoro.msmartsdk.common.datas.DataBodyNetWifiFirmwareRebootResponse");
        putBody(136, "com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeRequest");
        putBody(-32632, "com.branoro.msmartsdk.common.datas.DataBodyNetLanWifiFirmwareUpgradeResponse");
        putBody(-32656, "com.branoro.msmartsdk.common.datas.DataBodyNetConfigureDeviceResponse");
    }

    /**
     * The result is cast to DataBodyNetAppliances. A registered name for any other class throws
     * ClassCastException here.
     */
    public static DataBodyNetAppliances getBody(int messageType) {
        String name = sDevBodyNames.get(messageType);
        return name == null
                ? null : (DataBodyNetAppliances) HelperReflect.getObject(name);
    }

    public static void putBody(int messageType, String name) {
        sDevBodyNames.put(messageType, name);
    }

    @Override
    public byte[] toBytes() {
        // A new one-element array holding 0, which is the default body for subclasses that do not
        // encode anything.
        return new byte[1];
    }

    @Override
    public DataBodyAppliances toObject(byte[] content) {
        return this;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(NAME).append("<");

        buffer.append(super.toString()).append(">");
        return buffer.toString();
    }
}

/*
 * Base class for network (configuration) command bodies. It also holds a registry, filled once in
 * the static block, that maps net command numbers to the class that parses them. A receiver calls
 * forCommand with the command number, then parse on the returned object; request classes built for
 * sending override getBytes instead.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

import android.util.SparseArray;

import com.branoro.ai.binddevice.sdk.utility.ReflectUtils;

public class DataBodyNetAppliances extends DataBodyAppliances {
    private static SparseArray<String> NET_CLASSES = new SparseArray<>();

    static {
        // 配网指令
        register(-32664, "com.branoro.ai.binddevice.sdk.datas.protocolV2."
                + "DataBodyNetConfigWifiResponse");
        // 切换指令
        register(-32639, "com.branoro.ai.binddevice.sdk.datas.protocolV2."
                + "DataBodyNetSwitchWifiModeResponse");
        // 获取局域网模式响应
        register(-32646, "com.branoro.ai.binddevice.sdk.datas.protocolV2."
                + "DataBodyNetLanBroadcastResponse");
        // This second key maps to the same broadcast response class, so both command numbers are
        // decoded by one parser.
        register(122, "com.branoro.ai.binddevice.sdk.datas.protocolV2."
                + "DataBodyNetLanBroadcastResponse");
        // 获取路由器
        register(176, "com.branoro.ai.binddevice.sdk.datas.protocolV2."
                + "DataBodyNetLanRouterRequest");
        register(-32622, "com.branoro.ai.binddevice.sdk.datas.protocolV2."
                + "DataBodyNetLanRouterResponse");
        //注册ID
        register(-32701, "com.branoro.ai.binddevice.sdk.datas.protocolV2."
                + "DataBodyNetAssignDevIDResponse");
    }

    /**
     * Returns null for numbers that were never registered. Because of the cast, each registered
     * class must extend DataBodyNetAppliances.
     */
    public static DataBodyNetAppliances forCommand(int messageCmd) {
        String className = NET_CLASSES.get(messageCmd);
        return className == null ? null
                : (DataBodyNetAppliances) ReflectUtils
                        .newInstance(ReflectUtils.forName(className));
    }

    private static void register(int messageCmd, String className) {
        NET_CLASSES.put(messageCmd, className);
    }

    /**
     * The default parse ignores the payload and returns this. A subclass that does not override
     * it, such as DataBodyNetSwitchWifiModeRequest, therefore parses to itself.
     */
    public DataBodyAppliances parse(byte[] messageBody) {
        return this;
    }

    @Override
    public byte[] getBytes() {
        return new byte[1];
    }

    public String toString() {
        return new StringBuffer("DataBodyNetAppliances<").append(super.toString()).append(">").toString();
    }
}

/*
 * Base class for non-network (device) command bodies. It also holds a registry, filled once in the
 * static block, that maps command numbers to response class names. A receiver passes the command
 * number to forCommand, then calls parse on the returned object; numbers that were never
 * registered give null.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

import android.util.SparseArray;

import com.branoro.ai.binddevice.sdk.utility.ReflectUtils;

/**
 * 消息体内容(非连网类命令)
 */
public class DataBodyDevAppliances extends DataBodyAppliances {
    //保存命令对应的实现类的字典
    private static SparseArray<String> DEV_CLASSES = new SparseArray<>();

    static {
        //register(命令编号, 处理该命令的实现类)
        // 获取设备SN
        register(7, "com.branoro.ai.binddevice.sdk.datas.protocolV2."
                + "DataBodyDevGetDevSNResponse");
        // 获取设备信息
        register(-96, "com.branoro.ai.binddevice.sdk.datas.protocolV2."
                + "DataBodyDevGetInformationResponse");
    }

    /**
     * Looks up the class name for the command number; for example, -96 maps to
     * DataBodyDevGetInformationResponse. Because of the cast, every registered class must extend
     * DataBodyDevAppliances, or a ClassCastException is thrown.
     */
    public static DataBodyDevAppliances forCommand(int messageCmd) {
        String className = DEV_CLASSES.get(messageCmd);
        return className == null ? null
                : (DataBodyDevAppliances) ReflectUtils
                        .newInstance(ReflectUtils.forName(className));
    }

    private static void register(int messageCmd, String className) {
        DEV_CLASSES.put(messageCmd, className);
    }

    /** 命令类型 */
    public byte commandType;
    private byte[] data;

    /**
     * The default parse ignores the payload and returns this. Subclasses override it to fill in
     * their own fields.
     */
    public DataBodyDevAppliances parse(byte[] messageBody) {
        return this;
    }

    @Override
    public byte[] getBytes() {
        return new byte[] { 0 };
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public String toString() {
        return new StringBuffer("DataBodyDevAppliances<mCommandType").append(commandType).append(super.toString())
                .append(">").toString();
    }
}

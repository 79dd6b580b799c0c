/*
 * Abstract base for message bodies; each subclass must serialise itself through getBytes. Both the
 * dev and net body families extend it.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

/**
 * 数据实体基类
 */
public abstract class DataBodyAppliances extends Data {
    /**
     * 数据转换成二进制数据
     * @return 由具体实现实体类构造的二进制数据信息
     */
    public abstract byte[] getBytes();

    @Override
    public String toString() {
        return new StringBuffer("DataBodyAppliances<")
                .append(super.toString())
                .append(">").toString();
    }
}

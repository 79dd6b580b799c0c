package com.branoro.msmartsdk.common.datas;

/**
 * 数据包的包身。
 */
public abstract class DataBodyAppliances extends Data {
    public static final String NAME = "DataBodyAppliances";

    /**
     * 把包身转化字节数组
     * @return null表示数据有误
     */
    public abstract byte[] toBytes();

    /**
     * 把字节数组转化成对应的对象
     * @param content the content bytes is to be send or response.
     * @return null表示数据有误
     */
    public abstract DataBodyAppliances toObject(byte[] content);

    /**
     * Wraps the parent's string in this class's NAME so the log shows which layer produced it.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(NAME).append("<");
        buffer.append(super.toString());
        buffer.append(">");
        return buffer.toString();
    }
}

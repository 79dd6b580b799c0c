/*
 * Base class for device bodies that carry their own frame command byte. A static registry maps
 * each command value to the class name of the body that decodes it. getBody looks up the name and
 * has HelperReflect.getObject build the object, and returns null for a command with no entry.
 * putBody adds entries, and the static block registers the two built-in ones. The private bytes
 * field stores the body bytes of a received packet through its getter and setter.
 */
package com.branoro.msmartsdk.common.datas;

import android.util.SparseArray;

import com.branoro.msmartsdk.common.utils.HelperReflect;

/**
 * 设备发送出去的包身。
 * 这里只做包身的存储用！因为在包头的末尾就记已经记录了属于哪种类型的包身。
 * 提供了一些工具方法，用于包身的开发。
 */
public class DataBodyDevAppliances extends DataBodyAppliances implements IDataBodyDevAppliances {
    public static final String NAME = "DataBodyDevAppliances";
    public static final String COMMAND_TYPE = "DataBodyDevAppliances_CommandType";

    /* 增加帧命令的时候这个地方也要修改*/
    private static SparseArray<String> sDevBodyNames = new SparseArray<String>();

    static {
        // Keys are ints and are matched exactly. A byte widened to int keeps its sign, so the
        // negative key here is found when the raw command byte is passed. The same byte masked
        // with 0xFF would not be found.
        putBody(0x07, "com.branoro.msmartsdk.common.datas.DataBodyDevGetDevSNResponse");
        putBody(-96, "com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse");
    }

    /**
     * Casts whatever HelperReflect returns. A registered class name that is not a
     * DataBodyDevAppliances subtype fails here with ClassCastException.
     */
    public static DataBodyDevAppliances getBody(int commandType) {
        String name = sDevBodyNames.get(commandType);
        return name == null
                ? null : (DataBodyDevAppliances) HelperReflect.getObject(name);
    }

    /**
     * Putting a command that already has an entry replaces the class name stored for it.
     */
    public static void putBody(int commandType, String name) {
        sDevBodyNames.put(commandType, name);
    }

    /**
     * 帧命令的枚举
     */
    public byte mCommandType;

    public DataBodyDevAppliances() {
    }

    public DataBodyDevAppliances(byte mCommandType) {
        this.mCommandType = mCommandType;
    }

    private byte[] bytes; //接收的时候用来存储包身

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] toBytes() {
        // The base body encodes as a single zero byte. Subclasses override this to send a real
        // payload.
        return new byte[] {(byte) 0};
    }

    @Override
    public DataBodyDevAppliances toObject(byte[] content) {
        // Ignores content and returns this unchanged. Parsing happens only in subclasses that
        // override this method.
        return this;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(NAME).append("<");
        buffer.append("mCommandType").append(mCommandType);
        buffer.append(super.toString()).append(">");
        return buffer.toString();
    }
}

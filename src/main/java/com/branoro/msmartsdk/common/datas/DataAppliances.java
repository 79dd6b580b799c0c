/*
 * Holds the identity of one appliance as a device type byte, an ID string, a protocol byte and a
 * subtype short, and supports Java serialization. The constructors are overloads that each set a
 * different subset of these fields. Any field a constructor does not set keeps its Java default,
 * which is 0 for the numbers and null for the ID. toString prints all four fields for logging.
 */
package com.branoro.msmartsdk.common.datas;

import java.io.Serializable;

/**
 * 设备的数据包。
 * 设备的数据包一般就以下三种形式：
 *
 * 1.{@link DataHeaderAppliances}
 * 由于 {@link DataHeaderAppliances} 的对象可以完整的表示一个数据包，
 * 所以在将 {@link DataHeaderAppliances} 的对象转化成字节数组后就直接发送出去就能建立连接了。
 * 注：当有响应数据到达时还是用new {@code DataHeaderAppliances(bytes)}来接收。
 * 比如：当一个数据包的帧命令是exit时，就直接发这种形式的数据包。
 *
 * 2.{@link DataBodyBytesAppliances}
 * 由于数据包的帧长度大，如果直用{@link DataHeaderAppliances}就太长
 * 所以，将数据按照{@link DataHeaderAppliances}里对应的命令规则封装成了一个数组，
 * 就直接用这个封装好的数组去发送。 而{@link DataHeaderAppliances}就封装{@link DataBodyAppliances#toBytes()}里。
 * 比如：设备的升级就可以封装成这种形式的数据包。
 *
 * 3.{@link DataBodyDevAppliances}
 * 由于一些数据包，它的帧长度短，但是又比较频繁， 所以干脆把它的帧命令也写进数据包里面。这样不仅仅代码写起来比较简短，
 * 生成数据包也比较方便。如果做接收处理的时候，只要判断它的帧命令，再区分是哪种数据包的子包就好了。
 * 比如：单纯的设置设备的开关机等等。
 */
public class DataAppliances implements Serializable {
    /**
     * Used as the prefix that toString writes before the field list.
     */
    public static final String NAME = "DataAppliances";
    /**
     * 设备类型ID
     */
    public byte mDeviceType;

    /**
     * 设备ID
     */
    public String mDeviceID;

    /**
     * 设备使用的协议。
     * 比如：MClass
     */
    public byte mDeviceProtocol;

    /**
     * 设备子类型ID
     */
    public short mDeviceSubType;

    public DataAppliances() {}

    public DataAppliances(byte deviceType, String deviceID) {
        this.mDeviceType = deviceType;
        this.mDeviceID = deviceID;
    }

    public DataAppliances(byte deviceType, String deviceID, byte deviceProtocol) {
        this.mDeviceType = deviceType;
        this.mDeviceID = deviceID;
        this.mDeviceProtocol = deviceProtocol;
    }

    /**
     * Chosen only when the third argument has static type short. A byte argument matches the
     * protocol overload above exactly, so it would set mDeviceProtocol and leave the subtype at 0.
     */
    public DataAppliances(byte deviceType, String deviceID, short deviceSubType) {
        this.mDeviceType = deviceType;
        this.mDeviceID = deviceID;
        this.mDeviceSubType = deviceSubType;
    }

    public DataAppliances(byte deviceType, String deviceID, byte deviceProtocol, short deviceSubType) {
        this.mDeviceType = deviceType;
        this.mDeviceID = deviceID;
        this.mDeviceProtocol = deviceProtocol;
        this.mDeviceSubType = deviceSubType;
    }

    /**
     * Copies the four fields of another instance. The ID String reference is shared rather than
     * duplicated, and a null argument throws NullPointerException.
     */
    public DataAppliances(DataAppliances data) {
        this(data.mDeviceType, data.mDeviceID, data.mDeviceProtocol, data.mDeviceSubType);
    }

    public DataAppliances(String deviceID) {
        this.mDeviceID = deviceID;
    }

    /**
     * Takes the same four values as the overload above but in a different order: ID, type,
     * subtype, then protocol. A call with the arguments swapped still compiles only where the
     * types happen to line up, so the order must be checked by hand.
     */
    public DataAppliances(String deviceID, byte deviceType_ID, short mDeviceSubType, byte mDeviceProtocol) {
        this.mDeviceType = deviceType_ID;
        this.mDeviceID = deviceID;
        this.mDeviceProtocol = mDeviceProtocol;
        this.mDeviceSubType = mDeviceSubType;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(NAME).append("<");
        buffer.append("mDeviceType").append(":").append(mDeviceType).append(",");
        buffer.append("mDeviceID").append(":").append(mDeviceID).append(",");
        buffer.append("mDeviceProtocol").append(":").append(mDeviceProtocol).append(",");
        // Object.toString is appended straight after the subtype value with no separator. The
        // class name and hash therefore run into the number.
        buffer.append("mDeviceSubType").append(":").append(mDeviceSubType).append(super.toString());
        buffer.append(">");
        return buffer.toString();
    }
}

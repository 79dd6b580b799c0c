/*
 * Parses a device's reply to a LAN broadcast into fields such as IP, port, serial number, SSID,
 * identification flags, type, subtype, MAC and protocol version. toObject walks the array with a
 * running index. It reads each fixed-size field only when enough bytes remain, but advances the
 * index past it either way. A short packet therefore leaves the later fields at their defaults
 * instead of throwing. The SSID length byte shifts every field after it, and a UDP version of 0x81
 * inserts a length-prefixed data block before the protocol code. toBytes returns null, and callers
 * read the parsed values through the getters.
 */
package com.branoro.msmartsdk.common.datas;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * 广播的响应数据包
 */
public class DataBodyNetLanBroadcastResponse extends DataBodyNetAppliances {

    //常量定义
    //控制 标识
    public static final int DEFAULT_TYPE = -1;

    /**
     * Configuration generation values exposed for callers. toObject does not set or read them.
     */
    public static final int CONFIGURATION_TYPE_FIRST_GENERATION = 0; //配置类型：第一代配网
    public static final int CONFIGURATION_TYPE_SECOND_GENERATION = 1; //配置类型：第二代配网

    public static final int CONFIGURATION_TYPE_THIRD_GENERATION = 2; //配置类型：第三代配网

    /**
     * Value that mIdentificationTimeOut keeps until an identification byte is parsed.
     */
    public static final int DEFAULT_TIMEOUT = 0;

    /**
     * Matches the single bit that toObject extracts for mIdentificationType, so a parsed value is
     * always 0 or 1.
     */
    public static final int IDENTIFICATION_TYPE_DEVICE = 0;

    public static final int IDENTIFICATION_TYPE_SDK = 1;
    private static final String TAG = "DataBodyNetLanBroadcastResponse";
    /**
     * Field widths in bytes, listed in the order toObject reads them. IP, port and SN together
     * make the 40 used in the SmartLink offset arithmetic.
     */
    private static final int LENGTH_DEVICE_IP = 4;
    private static final int LENGTH_DEVICE_PORT = 4;
    private static final int LENGTH_DEVICE_SN = 32;
    private static final int LENGTH_SSID_SIZE = 1;

    private static final int LENGTH_IDENTIFICATION_SIZE = 1;
    private static final int LENGTH_IDENTIFICATION_RESERVE_SIZE = 3;
    private static final int LENGTH_UDP_VERSION_SIZE = 4;

    private static final int LENGTH_PROTOCOL_CODE_SIZE = 1;
    private static final int LENGTH_FUNCTION_RESERVE_SIZE = 3;

    private static final int LENGTH_MANUFACTURER_HIGH_SIZE = 1;
    private static final int LENGTH_MANUFACTURER_LOW_SIZE = 1;

    private static final int LENGTH_TYPE_SIZE = 1;
    private static final int LENGTH_TYPE_RESERVE_SIZE = 1;
    private static final int LENGTH_SUBTYPE_HIGH_SIZE = 1;
    private static final int LENGTH_SUBTYPE_LOW_SIZE = 1;
    private static final int LENGTH_SUBTYPE_RESERVE_SIZE = 4;
    private static final int LENGTH_MAC_SIZE = 6;
    private static final int LENGTH_VERSION_SIZE = 6;

    private static final int LENGTH_IS_CONNECT_SERVER_SIZE = 1;
    private static final int LENGTH_TCP_MAX_SIZE = 1;
    private static final int LENGTH_TCP_CURRENT_SIZE = 1;
    private static final int LENGTH_RANDOM_CODE_SIZE = 16;
    private static final int LENGTH_RESERVE_SIZE = 4;

    /**
     * Only a byte equal to 1 sets isConnectServer to true. Any other value, such as 2, gives
     * false.
     */
    private static final int IS_CONNECT_SERVER = 1;
    //广播响应数据
    private String mDeviceIP = ""; //设备IP
    private int mDevicePort; // 设备端口号
    /**
     * Empty strings are the defaults kept when the packet ends before a field.
     */
    private String mDeviceSN = "";   //设备SN码
    /**
     * Read as a signed byte, so a wire value from 128 to 255 is negative here. That makes toObject
     * return null.
     */
    private byte mSSIDLength; //热点名称长度
    private String mSSID = "";  //热点名称

    /**
     * 控制标识</br>
     * 0 : 适用于设备配网</br>
     * 1 : 适用于SDK配网</br>
     * 默认值 : -1
     */
    private int mIdentificationType = DEFAULT_TYPE;
    /**
     * 超时时间，4bit表示
     */
    private int mIdentificationTimeOut = DEFAULT_TIMEOUT;
    /**
     * The reserve arrays, mMAC and mSLData stay null when the packet ends before their field.
     */
    private byte[] mIdentificationReserve; //控制标识保留

    private int mUdpVersion = 0; //UDP协议版本

    private byte mProtocolCode; //协议代码
    private byte[] mFunctionReserve; //功能特性保留

    private int mManufacturerCode; //厂商代码

    private byte mType; //设备类型
    /**
     * Built from the two subtype bytes by Util.bytesToInt.
     */
    private int mSubType; //设备子类型

    private byte[] mMAC;

    /**
     * Text made by Util.bcd2Str from the six version bytes.
     */
    private String mProtocolVersion; //协议版本号
    private boolean isConnectServer; //是否连服务器
    private int mMaxTcpCount; //最多支持TCPClient数
    private int mCurrentTcpCount; //当前TCPClient数
    private byte[] mReserve; //保留

    /**
     * Text made by Util.bytesToHexString from the 16 random-code bytes.
     */
    private String mRandomCode; //随机码

    @Override
    public byte[] toBytes() {
        return null;
    }

    /**
     * Fills this object in place and returns it. It returns null when data is null, when
     * InetAddress rejects the IP bytes, or when the SSID length byte is negative.
     */
    @Override
    public DataBodyNetLanBroadcastResponse toObject(byte[] data) {
        DataBodyNetLanBroadcastResponse response = this;
        // An empty array is not rejected here. It goes to the else branch, every guard fails, and
        // this is returned with its default values.
        if (data == null) {
            LogUtils.e(TAG, "byte's length is 0!");
            response = null;
        } else {
            final int length = data.length;

            int index = 0;
            // IP is stored in reverse byte order
            if (length >= LENGTH_DEVICE_IP) {
                byte[] ipBytes = new byte[] {data[index + 3], data[index + 2], data[index + 1], data[index + 0]};
                try {
                    InetAddress address = InetAddress.getByAddress(ipBytes);
                    this.mDeviceIP = address.getHostAddress();
                } catch (UnknownHostException e) {
                    LogUtils.e(TAG, e.getMessage());
                    return null;
                }
            }
            // The index moves on even when a field was skipped, so every offset depends on the
            // layout and not on which fields were present.
            index += LENGTH_DEVICE_IP;

            if (length >= index + LENGTH_DEVICE_PORT) {
                byte[] devicePortBytes = new byte[]
                        {data[index + 0], data[index + 1], data[index + 2], data[index + 3],};
                // The four port bytes go to Util.bytesToInt in wire order, so that utility decides
                // the byte order.
                this.mDevicePort = Util.bytesToInt(devicePortBytes);
            }
            index += LENGTH_DEVICE_PORT;

            if (length >= index + LENGTH_DEVICE_SN) {
                // Decoded with the default charset. Padding inside the 32 bytes is kept because
                // nothing trims the string.
                this.mDeviceSN = new String(data, index, LENGTH_DEVICE_SN);
            }
            index += LENGTH_DEVICE_SN;

            if (length >= index + LENGTH_SSID_SIZE) {
                this.mSSIDLength = data[index];
            }
            index += LENGTH_SSID_SIZE;

            // Checked before the length is used as a count, because new String with a negative
            // count would throw.
            if (mSSIDLength < 0) {
                LogUtils.e(TAG, "invalid ssid length: " + mSSIDLength);
                return null;
            }

            // Example: an SSID length of 5 at index 41 needs at least 46 bytes. If the packet is
            // shorter, mSSID stays empty but the index still moves 5 bytes on.
            if (length >= index + mSSIDLength) {
                this.mSSID = new String(data, index, mSSIDLength);
            }
            index += mSSIDLength;

            if (length >= index + LENGTH_IDENTIFICATION_SIZE) {
                byte identify = data[index];
                // Example: an identify byte of 0x1A gives a type of (0x1A >> 4) & 1 = 1 and a
                // timeout of 0x0A = 10. Bits 5 to 7 are ignored.
                this.mIdentificationType = (identify >> 4) & 0x01;
                this.mIdentificationTimeOut = (identify) & 0x0F;
            }
            index += LENGTH_IDENTIFICATION_SIZE;

            if (length >= index + LENGTH_IDENTIFICATION_RESERVE_SIZE) {
                mIdentificationReserve = new byte[LENGTH_IDENTIFICATION_RESERVE_SIZE];
                System.arraycopy(data, index, mIdentificationReserve, 0, LENGTH_IDENTIFICATION_RESERVE_SIZE);
            }
            index += LENGTH_IDENTIFICATION_RESERVE_SIZE;

            if (length >= index + LENGTH_UDP_VERSION_SIZE) {
                byte[] buffer = new byte[LENGTH_UDP_VERSION_SIZE];
                System.arraycopy(data, index, buffer, 0, LENGTH_UDP_VERSION_SIZE);
                // The result is compared with 0x81 next to decide whether the SmartLink block is
                // present.
                mUdpVersion = Util.bytesToInt(buffer);
            }
            index += LENGTH_UDP_VERSION_SIZE;
            // The offset 40 + 1 + SSID length + 1 + 3 + 4 equals the index just after the UDP
            // version. With an 8-byte SSID that is byte 57, which is read only when there are at
            // least 58 bytes. The length is a signed byte, so a value above 127 turns negative and
            // the block that follows is skipped.
            if (mUdpVersion == 0x81 && (40 + LENGTH_SSID_SIZE + mSSIDLength + LENGTH_IDENTIFICATION_SIZE + LENGTH_IDENTIFICATION_RESERVE_SIZE + LENGTH_UDP_VERSION_SIZE + 1) <= data.length) {
                mSLDataLength = data[40 + LENGTH_SSID_SIZE + mSSIDLength + LENGTH_IDENTIFICATION_SIZE + LENGTH_IDENTIFICATION_RESERVE_SIZE + LENGTH_UDP_VERSION_SIZE];
                index += 1;
            }
            // This copies mSLDataLength bytes that follow the length byte and moves index past the
            // data, so the protocol code below is read after the length byte and the data.
            if (mUdpVersion == 0x81 && mSLDataLength > 0 && (40 + LENGTH_SSID_SIZE + mSSIDLength + LENGTH_IDENTIFICATION_SIZE + LENGTH_IDENTIFICATION_RESERVE_SIZE + LENGTH_UDP_VERSION_SIZE + mSLDataLength + 1) <= data.length) {
                //获取SmartLink广播应答数据段
                mSLData = Arrays.copyOfRange(data, 40 + LENGTH_SSID_SIZE + mSSIDLength + LENGTH_IDENTIFICATION_SIZE + LENGTH_IDENTIFICATION_RESERVE_SIZE + LENGTH_UDP_VERSION_SIZE + 1, 40 + LENGTH_SSID_SIZE + mSSIDLength + LENGTH_IDENTIFICATION_SIZE + LENGTH_IDENTIFICATION_RESERVE_SIZE + LENGTH_UDP_VERSION_SIZE + 1 + mSLDataLength);
                // Example: with an 8-byte SSID and a data length of 10, bytes 58 to 67 are copied
                // and the protocol code is read at byte 68.
                index += mSLDataLength;
            }

            if (length >= index + LENGTH_PROTOCOL_CODE_SIZE) {
                mProtocolCode = data[index];
            }
            index += LENGTH_PROTOCOL_CODE_SIZE;

            if (length >= index + LENGTH_FUNCTION_RESERVE_SIZE) {
                mFunctionReserve = new byte[LENGTH_FUNCTION_RESERVE_SIZE];
                System.arraycopy(data, index, mFunctionReserve, 0, LENGTH_FUNCTION_RESERVE_SIZE);
            }
            index += LENGTH_FUNCTION_RESERVE_SIZE;

            if (length >= index + LENGTH_MANUFACTURER_HIGH_SIZE + LENGTH_MANUFACTURER_LOW_SIZE) {
                // The two manufacturer bytes are placed in wire order ahead of two zero bytes, and
                // Util.bytesToInt's byte order decides the resulting number.
                byte[] buffer = new byte[] {data[index], data[index + LENGTH_MANUFACTURER_HIGH_SIZE], (byte) 0, (byte) 0};
                this.mManufacturerCode = Util.bytesToInt(buffer);
            }
            index += (LENGTH_MANUFACTURER_HIGH_SIZE + LENGTH_MANUFACTURER_LOW_SIZE);

            // The type is read only if its reserve byte is present too. A packet that ends right
            // after the type byte leaves mType at 0.
            if (length >= index + LENGTH_TYPE_SIZE + LENGTH_TYPE_RESERVE_SIZE) {
                this.mType = data[index];
            }
            index += LENGTH_TYPE_SIZE;

            // skip the type reserve byte
            index += LENGTH_TYPE_RESERVE_SIZE;

            // Requires the four subtype reserve bytes as well, and forms the value the same way as
            // the manufacturer code.
            if (length >= index + LENGTH_SUBTYPE_HIGH_SIZE + LENGTH_SUBTYPE_LOW_SIZE + LENGTH_SUBTYPE_RESERVE_SIZE) {
                byte[] buffer = new byte[] {data[index], data[index + LENGTH_SUBTYPE_HIGH_SIZE], (byte) 0, (byte) 0};
                this.mSubType = Util.bytesToInt(buffer);
            }
            // Skips six bytes: two for the subtype and four reserved.
            index += (LENGTH_SUBTYPE_HIGH_SIZE + LENGTH_SUBTYPE_LOW_SIZE + LENGTH_SUBTYPE_RESERVE_SIZE);

            if (length >= index + LENGTH_MAC_SIZE) {
                this.mMAC = new byte[LENGTH_MAC_SIZE];
                System.arraycopy(data, index, this.mMAC, 0, LENGTH_MAC_SIZE);
            }
            index += LENGTH_MAC_SIZE;

            if (length >= index + LENGTH_VERSION_SIZE) {
                byte[] buffer = new byte[LENGTH_VERSION_SIZE];
                System.arraycopy(data, index, buffer, 0, LENGTH_VERSION_SIZE);
                // Six BCD bytes are turned into the version text by Util.bcd2Str.
                this.mProtocolVersion = Util.bcd2Str(buffer);
            }
            index += LENGTH_VERSION_SIZE;

            if (length >= index + LENGTH_IS_CONNECT_SERVER_SIZE) {
                this.isConnectServer = (data[index] == IS_CONNECT_SERVER) ? true : false;
            }
            index += LENGTH_IS_CONNECT_SERVER_SIZE;

            if (length >= index + LENGTH_TCP_MAX_SIZE + LENGTH_TCP_CURRENT_SIZE) {
                // Both counts are signed bytes, so a wire value above 127 becomes a negative int.
                this.mMaxTcpCount = data[index];
                this.mCurrentTcpCount = data[index + LENGTH_TCP_MAX_SIZE];
            }
            index += (LENGTH_TCP_MAX_SIZE + LENGTH_TCP_CURRENT_SIZE);

            if (length >= index + LENGTH_RANDOM_CODE_SIZE) {
                byte[] buffer = new byte[LENGTH_RANDOM_CODE_SIZE];
                System.arraycopy(data, index, buffer, 0, LENGTH_RANDOM_CODE_SIZE);
                this.mRandomCode = Util.bytesToHexString(buffer);
            }
            index += LENGTH_RANDOM_CODE_SIZE;

            // This is the last field, and any bytes after it are ignored.
            if (length >= index + LENGTH_RESERVE_SIZE) {
                this.mReserve = new byte[LENGTH_RESERVE_SIZE];
                System.arraycopy(data, index, this.mReserve, 0, LENGTH_RESERVE_SIZE);
            }
        }

        // Still this unless the null-data branch set it to null.
        return response;
    }

    public int getCurrentTcpCount() {
        return mCurrentTcpCount;
    }

    public String getDeviceIP() {
        return mDeviceIP;
    }

    public int getDevicePort() {
        return mDevicePort;
    }

    public String getDeviceSN() {
        return mDeviceSN;
    }

    /**
     * Array getters return the internal array itself, so changes the caller makes to it alter this
     * object.
     */
    public byte[] getFunctionReserve() {
        return mFunctionReserve;
    }

    public byte[] getIdentificationReserve() {
        return mIdentificationReserve;
    }

    /**
     * Ranges from 0 to 15, since only the low four bits of the identification byte are kept.
     */
    public int getIdentificationTimeOut() {
        return mIdentificationTimeOut;
    }

    /**
     * Returns -1 until an identification byte is parsed, and 0 or 1 afterwards.
     */
    public int getIdentificationType() {
        return mIdentificationType;
    }

    public byte[] getMAC() {
        return mMAC;
    }

    public int getManufacturerCode() {
        return mManufacturerCode;
    }

    public int getMaxTcpCount() {
        return mMaxTcpCount;
    }

    public byte getProtocolCode() {
        return mProtocolCode;
    }

    public String getProtocolVersion() {
        return mProtocolVersion;
    }

    public String getRandomCode() {
        return mRandomCode;
    }

    public byte[] getReserve() {
        return mReserve;
    }

    public String getSSID() {
        return mSSID;
    }

    public byte getSSIDLength() {
        return mSSIDLength;
    }

    public int getSubType() {
        return mSubType;
    }

    public byte getType() {
        return mType;
    }

    public int getUdpVersion() {
        return mUdpVersion;
    }

    public boolean isConnectServer() {
        return isConnectServer;
    }

    public byte[] mSLData;
    /**
     * Set only when the UDP version is 0x81. Otherwise it keeps whatever value it already held.
     */
    public int mSLDataLength;

    public byte[] getSLData() {
        return mSLData;
    }

    public int getSlDataLength() {
        return mSLDataLength;
    }

    @Override
    public String toString() {
        // Arrays.toString is used so the array contents are printed rather than their identity. A
        // null array prints as "null".
        final StringBuilder sb = new StringBuilder("DataBodyNetLanBroadcastResponse{");
        sb.append(" mDeviceIP='").append(mDeviceIP).append("' | ");
        sb.append(" mDevicePort=").append(mDevicePort).append(" | ");
        sb.append(" mDeviceSN='").append(mDeviceSN).append("' | ");
        sb.append(" mSSIDLength=").append(mSSIDLength).append(" | ");
        sb.append(" mSSID='").append(mSSID).append("' | ");
        sb.append(" mIdentificationType=").append(mIdentificationType).append(" | ");
        sb.append(" mIdentificationTimeOut=").append(mIdentificationTimeOut).append(" | ");
        sb.append(" mIdentificationReserve=").append(Arrays.toString(mIdentificationReserve)).append(" | ");
        sb.append(" mProtocolCode=").append(mProtocolCode).append(" | ");
        sb.append(" mFunctionReserve=").append(Arrays.toString(mFunctionReserve)).append(" | ");
        sb.append(" mManufacturerCode=").append(mManufacturerCode).append(" | ");
        sb.append(" mType=").append(mType).append(" | ");
        sb.append(" mSubType=").append(mSubType).append(" | ");
        sb.append(" mMAC=").append(Arrays.toString(mMAC)).append(" | ");
        sb.append(" mSLData=").append(Arrays.toString(mSLData)).append(" | ");
        sb.append(" mProtocolVersion='").append(mProtocolVersion).append("' | ");
        sb.append(" isConnectServer=").append(isConnectServer).append(" | ");
        sb.append(" mMaxTcpCount=").append(mMaxTcpCount).append(" | ");
        sb.append(" mCurrentTcpCount=").append(mCurrentTcpCount).append(" | ");
        sb.append(" mUdpVersion=").append(mUdpVersion).append(" | ");
        sb.append(" mRandomCode='").append(mRandomCode).append("' | ");
        sb.append(" mReserve=").append(Arrays.toString(mReserve)).append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}

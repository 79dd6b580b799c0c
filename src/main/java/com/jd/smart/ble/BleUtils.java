/*
 * Helpers for the BLE byte protocol. They check whether the phone can use BLE, pull the payload
 * out of a space-separated scan string, match scan records against BleCommandBuilder.head, and
 * convert between TLV records and bytes. Encoded TLV buffers get a type byte and a two-byte
 * payload length in front. splitPackets cuts a buffer into 20-byte packets, each carrying the
 * packet count and an index.
 */
package com.jd.smart.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jd.smart.log.JdLog;
import com.jd.smart.model.ble.BleTLV;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.ByteArrayUtils;
import com.jd.smart.utils.HexUtils;
import com.xtremeprog.sdk.ble.u;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BleUtils {

    /**
     * Returns 0 when BLE is usable, 2 when the phone lacks the BLE feature, 1 when there is no
     * adapter and 3 when the adapter is off. The checks run in that order, and the first one that
     * fails sets the code.
     */
    public static int getBleState(Context context){
        int bleState = 0;
        //1.判断手机是否支持蓝牙
        boolean isSupportBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if(!isSupportBle){
            bleState = 2;
        }
        //2.判断手机是否有蓝牙适配器
        else{
            BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(blueToothAdapter == null){
                bleState = 1;
            }
            //3.判断蓝牙开关是否开启
            else{
                boolean isOn = blueToothAdapter.isEnabled();
                if(!isOn){
                    bleState = 3;
                }
            }
        }
        return bleState;
    }

    /**
     * 去掉扫描结果的前两段，拼接其余子串
     *
     * @param scanResult 扫描结果字符串
     * @return 测量结果字符串
     */
    public static String extractHexPayload(final String scanResult) {
        String returnResult = "";
        if (!TextUtils.isEmpty(scanResult)) {
            // The string is split on single spaces and the first two tokens are dropped: "02 01 1a
            // ff" gives "1aff".
            String[] scanStr = scanResult.split(" ");
            if (scanStr != null && scanStr.length > 1) {
                // An input with fewer than two tokens leaves nothing to copy, so the result stays empty.
                String[] scanValue = new String[scanStr.length - 2];
                System.arraycopy(scanStr, 2, scanValue, 0, scanStr.length - 2);
                StringBuilder sBuilder = new StringBuilder();
                for (int i = 0; i < scanValue.length; i++) {
                    sBuilder.append(scanValue[i]);
                }
                returnResult = sBuilder.toString();
            }
        }
        return returnResult;
    }

    /**
     * 根据收到的蓝牙设备消息获取对应payload 的具体数值并初始化成实体类
     *
     * @param bodyMaxLength 最大长度
     * @param payload       payload
     */
    public static List<BleTLV> parseTlvs(final int bodyMaxLength, final byte[] payload) {
        // Each record is 2 type bytes, 1 length byte, then that many value bytes. Parsing stops
        // when fewer than 3 bytes remain, when pos reaches bodyMaxLength or the end of payload, or
        // at a record whose type and length both read as 0.
        List<BleTLV> tlvs = new ArrayList<BleTLV>();
        if (payload != null && payload.length != 0) {
            int pos = 0;
            // bodyMaxLength is checked only before a record starts, so the last record may extend
            // past it.
            while (pos < bodyMaxLength && pos < payload.length) {
                if (payload.length - pos < 3) {
                    break;
                }
                // For a record at pos 0 with a length of 2, the type is bytes 0–1, the length byte
                // is byte 2, the value is bytes 3–4, and the next record starts at 5.
                byte[] type = Arrays.copyOfRange(payload, pos, pos + 2);
                int typeInt = u.a(type, ByteOrder.LITTLE_ENDIAN);
                pos += 2;
                byte len = payload[pos];
                int lenInt = u.a(len);
                pos++;
                if (typeInt == 0 && lenInt == 0) {
                    break;
                }
                pos += lenInt;
                // If the length runs past the end of payload, Arrays.copyOfRange pads the value
                // with zero bytes instead of failing, and pos ends beyond payload.length, which
                // ends the loop.
                byte[] value = Arrays.copyOfRange(payload, pos - lenInt, pos);
                BleTLV bleTLV = new BleTLV(typeInt, lenInt, value);
                tlvs.add(bleTLV);
                JdLog.logDefault("bleTLV = " + bleTLV.toString());
            }
            // A non-empty payload yields an unmodifiable list; null or empty input yields an
            // empty, modifiable one.
            return Collections.unmodifiableList(tlvs);
        } else {
            return tlvs;
        }
    }

    /**
     * This is a substring search over the formatted hex of the whole record, so the header bytes
     * may appear anywhere in it; a null scanRecord throws.
     */
    public static boolean matchesHeader(byte[] scanRecord) {
        String scanRecordHex = NumberUtils.formatHex(HexUtils.toHexString(scanRecord, scanRecord.length));
        String headHex = NumberUtils.formatHex(HexUtils.toHexString(BleCommandBuilder.head, BleCommandBuilder.head.length));
        return scanRecordHex.contains(headHex);
    }

    /**
     * 组装一条TLV命令
     *
     * @param tlvType type
     * @param tlv     tlv
     */
    public static byte[] encodeTlv(final int tlvType, final BleTLV tlv) {
        // The output layout is tlvType (1 byte), payload length (2 bytes), tag (2 bytes), length
        // (1 byte), then the value, with LITTLE_ENDIAN passed to u.a for each field. A null tlv
        // gives an empty array.
        byte[] tlvBytes = new byte[]{};

        if (tlv != null) {
            byte[] type = u.a(tlv.getTag(), 2, ByteOrder.LITTLE_ENDIAN);
            tlvBytes = ByteArrayUtils.concat(tlvBytes, type);

            // The length field comes from tlv.getLength() and is not checked against the size of
            // the value array.
            byte[] length = u.a(tlv.getLength(), 1, ByteOrder.LITTLE_ENDIAN);
            tlvBytes = ByteArrayUtils.concat(tlvBytes, length);

            byte[] value = tlv.getValue();
            tlvBytes = ByteArrayUtils.concat(tlvBytes, value);

            // The record is built first, then two prefixes are added in front of it, so the
            // payload length counts only the record: a 4-byte value gives 7, and the whole array
            // is 10 bytes.
            byte[] payloadLength = u.a(tlvBytes.length, 2, ByteOrder.LITTLE_ENDIAN);
            tlvBytes = ByteArrayUtils.concat(payloadLength, tlvBytes);

            byte[] typeLength = u.a(tlvType, 1, ByteOrder.LITTLE_ENDIAN);
            tlvBytes = ByteArrayUtils.concat(typeLength, tlvBytes);
        }

        return tlvBytes;
    }

    /**
     * 组装多条TLV命令
     *
     * @param tlvType type
     * @param tlvs    tlv组
     */
    public static byte[] encodeTlvs(int tlvType, List<BleTLV> tlvs) {
        // Same layout as encodeTlv, with all records placed back to back under one header; a null
        // or empty list gives an empty array.
        byte[] tlvBytes = new byte[]{};

        if (tlvs != null && !tlvs.isEmpty()) {
            for (BleTLV tlv : tlvs) {
                byte[] type = u.a(tlv.getTag(), 2, ByteOrder.LITTLE_ENDIAN);
                tlvBytes = ByteArrayUtils.concat(tlvBytes, type);

                byte[] length = u.a(tlv.getLength(), 1, ByteOrder.LITTLE_ENDIAN);
                tlvBytes = ByteArrayUtils.concat(tlvBytes, length);

                byte[] value = tlv.getValue();
                tlvBytes = ByteArrayUtils.concat(tlvBytes, value);
            }

            // For example, two records with 1- and 2-byte values give a payload length of 4 + 5 =
            // 9 and 12 bytes in total.
            byte[] payloadLength = u.a(tlvBytes.length, 2, ByteOrder.LITTLE_ENDIAN);
            tlvBytes = ByteArrayUtils.concat(payloadLength, tlvBytes);

            byte[] typeLength = u.a(tlvType, 1, ByteOrder.LITTLE_ENDIAN);
            tlvBytes = ByteArrayUtils.concat(typeLength, tlvBytes);
        }

        return tlvBytes;
    }

    /**
     * 收发信息分包：每包20个字节，第0位 总包个数 + 第1位 序号 + 最多18个字节数据
     *
     * @param data data数据
     * @return 分包后的数据
     */
    public static List<byte[]> splitPackets(byte[] data) {
        // Every packet is 20 bytes, and unused bytes in the last packet stay zero. Null or empty
        // data gives an empty list.
        List<byte[]> packets = new ArrayList<byte[]>();

        if (data != null && data.length != 0) {
            int total_pack_num = data.length;
            int total_pack = 0;
            // This rounds length / 18 up: 40 bytes give 2 full packets plus one more, so 3 in
            // total.
            if (total_pack_num % 18 == 0) {
                total_pack = total_pack_num / 18;
            } else {
                total_pack = total_pack_num / 18 + 1;
            }
            for (int i = 0; i < total_pack; i++) {
                byte[] header = new byte[20];
                // The count and index are stored as bytes, so values above 255 wrap.
                header[0] = (byte)total_pack;// 总包
                header[1] = (byte)i; // Index

                // Each packet holds 18 bytes except possibly the last, which holds the remainder:
                // for 40 bytes, i = 2 copies 40 - 36 = 4.
                int toSplitLength = (i + 1) * 18 > total_pack_num ? total_pack_num - i * 18 : 18;
                System.arraycopy(data, i * 18, header, 2, toSplitLength);
                packets.add(header);

            }
        }

        return packets;
    }

}

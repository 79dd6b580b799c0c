/*
 * Builds the fixed 20-byte frames written to the device and holds constants the rest of the
 * package uses. Every builder except the two ACK frames uses one layout: byte 0 is a sequence byte
 * (always 0 here), byte 1 is a command code, byte 2 is the payload length, the payload starts at
 * byte 3, and the remaining bytes stay zero. The owner-profile frame is filled from the user
 * profile saved in preferences. The ACK frames are fixed arrays with their own layout.
 */
package com.jd.smart.ble;

import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.SerializedPrefUtil;

import java.util.Calendar;
import java.util.UUID;

/**
 * 蓝牙指令组装，接收、发送数据等各种静态常量和方法。
 */
public class BleCommandBuilder {

    public static int just_for_testing = 0;

    public static boolean isSetNotify = false;
    public static byte[] dataTmp = null;

    /**
     * BleUtils.matchesHeader searches the hex text of a scan record for these two bytes to decide
     * whether the record matches.
     */
    public static final byte[] head = {24, (byte)0xd6};

    public static final UUID UUID_SERVICE = UUID.fromString("d618d000-6000-1000-8000-000000000000");
    public static final UUID UUID_WRITE = UUID.fromString("d618d001-6000-1000-8000-000000000000");
    public static final UUID UUID_NOTIFY = UUID.fromString("d618d002-6000-1000-8000-000000000000");

    /**
     * 同步时间指令
     */
    public static byte[] getSyncTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to send months 1 to 12.
        int mon = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = 0;
        }
        bytes[0] = (byte)0x00;// seq
        bytes[1] = (byte)0xf2;
        // The six payload bytes that follow are year, month, day, hour, minute and second, one
        // byte each.
        bytes[2] = (byte)0x06;// length
        // The year is sent as its offset from 2000 so that it fits in one byte.
        bytes[3] = (byte)(year - 2000);
        bytes[4] = (byte)mon;
        bytes[5] = (byte)day;
        bytes[6] = (byte)hour;
        bytes[7] = (byte)min;
        bytes[8] = (byte)sec;
        return bytes;
    }

    /**
     * 参数样例 #1
     */
    public static byte[] getParams1Test(byte[] params) {
        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = 0;
        }

        bytes[0] = (byte)0x00;// seq
        bytes[1] = (byte)0xf4;
        // 0x0c is 12: the 0x01 byte at index 3 plus eleven parameter bytes, so params needs at
        // least 11 entries or the copy throws ArrayIndexOutOfBoundsException.
        bytes[2] = (byte)0x0c;// length
        bytes[3] = (byte)0x01;
        bytes[4] = params[0];
        bytes[5] = params[1];
        bytes[6] = params[2];
        bytes[7] = params[3];
        bytes[8] = params[4];
        bytes[9] = params[5];
        bytes[10] = params[6];
        bytes[11] = params[7];
        bytes[12] = params[8];
        bytes[13] = params[9];
        bytes[14] = params[10];
        return bytes;
    }

    /**
     * 发送用户配置（性别、年龄、身高），无用户信息时使用固定字节
     */
    public static byte[] getOwnerProfile() {
        // The fixed frame is used when no profile is stored: sex byte 0x01, age byte 0x28 and
        // height 0x00AF, which is 175, the same value the 1.75 height fallback below produces.
        byte[] bytes = new byte[]{ // 固定字节
        (byte)0x00,// seq
                (byte)0xf1, (byte)0x05, (byte)0x01, // cmd, length, id
                (byte)0x01, // sex M/W
                (byte)0x28, // age
                (byte)0x00, (byte)0xaf, // height
                (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

        // When a stored profile is found, a freshly built frame replaces the fixed one completely.
        OwnerMsgModel ownerMsgModel = (OwnerMsgModel)SerializedPrefUtil.getObject(JDApplication.getInstance(), "owner_msg", "owner_profile");
        if (ownerMsgModel != null) {
            bytes = new byte[20];
            for (int i = 0; i < 20; i++) {
                bytes[i] = 0;
            }
            bytes[0] = (byte)0x00;// seq
            bytes[1] = (byte)0xf1;
            bytes[2] = (byte)0x05;// length
            bytes[3] = (byte)0x01;
            // Only the sex string "1" maps to 0x01; any other value, including null, becomes 0x02.
            if ("1".equals(ownerMsgModel.getSex())) {
                bytes[4] = (byte)0x01;
            } else {
                bytes[4] = (byte)0x02;
            }
            // The cast keeps only the low 8 bits of the age.
            bytes[5] = (byte)ownerMsgModel.getAge();

            double height;
            if (!TextUtils.isEmpty(ownerMsgModel.getHeight())) {
                // A height string that is not a number makes parseDouble throw, and nothing in
                // this method catches it.
                height = Double.parseDouble(ownerMsgModel.getHeight());
            } else {
                height = 1.75;
            }

            // The height is sent in centimetres as two big-endian bytes: offset is 8 for the first
            // byte and 0 for the second. For "1.80", round(180.0) is 180, which is 0x00B4, so the
            // bytes are 0x00 and 0xB4.
            byte[] heightArray = new byte[2];
            for (int i = 0; i < heightArray.length; i++) {
                int offset = (heightArray.length - 1 - i) * 8;
                heightArray[i] = (byte)(((short)((int)Math.round(height * 100)) >>> offset) & 0xFF);
            }
            bytes[6] = heightArray[0];
            bytes[7] = heightArray[1];
        }
        return bytes;
    }

    /**
     * 动态参数配置
     */
    public static byte[] getParams3Test(byte[] params) {
        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = 0;
        }

        bytes[0] = (byte)0x00;// seq
        bytes[1] = (byte)0xf4;
        // Same command 0xf4 as getParams1Test, told apart by byte 3. 0x08 counts that byte plus
        // seven parameter bytes, so params needs at least 7 entries.
        bytes[2] = (byte)0x08;// length
        bytes[3] = (byte)0x02;
        bytes[4] = params[0];
        bytes[5] = params[1];
        bytes[6] = params[2];
        bytes[7] = params[3];
        bytes[8] = params[4];
        bytes[9] = params[5];
        bytes[10] = params[6];
        return bytes;
    }

    /**
     * 恢复出厂设置
     */
    public static byte[] getReset() {

        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = 0;
        }
        bytes[0] = (byte)0x00;// seq
        bytes[1] = (byte)0xf0; 
        // This frame has no payload, so the length byte is 0 and everything after the command byte
        // is zero; getCmd03 works the same way.
        bytes[2] = (byte)0x00;// length
        return bytes;
    }

    /**
     * 指令 0xf3
     */
    public static byte[] getCmd03() {
        byte[] bytes = new byte[20];
        for (int i = 0; i < 20; i++) {
            bytes[i] = 0;
        }
        bytes[0] = (byte)0x00;// seq
        bytes[1] = (byte)0xf3;
        bytes[2] = (byte)0x00;// length
        return bytes;
    }

    /**
     * ACK_A
     */
    public static byte[] getAckA() {
        // The ACK frames do not follow the seq/command/length layout. getAckA and getAckB differ
        // only at index 6: 0xff here and 0xfe in getAckB.
        byte[] bytes = new byte[]{(byte)0x01, (byte)0x00, (byte)0x01, (byte)0x02, (byte)0x00, (byte)0xff, (byte)0xff,
                (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
        return bytes;
    }

    /**
     * ACK_B
     */
    public static byte[] getAckB() {
        byte[] bytes = new byte[]{(byte)0x01, (byte)0x00, (byte)0x01, (byte)0x02, (byte)0x00, (byte)0xff, (byte)0xfe,
                (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
        return bytes;
    }
}

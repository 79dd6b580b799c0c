/*
 * Finds the distribution channel by reading a Base64 block appended to the end of the installed
 * APK, then caches it for the process. The file ends with a two-byte little-endian length,
 * preceded by that many bytes of Base64. When that text is decoded as UTF-8 and starts with
 * "channel_", the rest is the channel. getChannel falls back to "default" when nothing usable is
 * found.
 */
package com.jd.smart.utils;

import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.log.JdLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 获取渠道信息的工具类
 */
public class ChannelReader {

    /**
     * Process-wide cache filled by the first getChannel call. Once set it is never empty, so later
     * calls skip reading the file.
     */
    private static String channel;

    /**
     * 从apk中获取渠道信息
     */
    public static String getChannel() {
        String channel = "";
        if (!TextUtils.isEmpty(ChannelReader.channel)) {
            channel = ChannelReader.channel;
        } else {
            JDApplication app = JDApplication.getInstance();
            String sourceDir = app.getPackageCodePath();
            channel = readChannelFromApk(new File(sourceDir));
            // A null or empty result becomes "default", so an APK without the trailer is not
            // reread on every call.
            if (TextUtils.isEmpty(channel)) {
                ChannelReader.channel = "default";
            } else {
                ChannelReader.channel = channel;
            }
            JdLog.logAndPersist("Channel", ChannelReader.channel + "");
            channel = ChannelReader.channel;
        }
        return channel;
    }

    /**
     * 从apk中读取渠道信息
     */
    public static String readChannelFromApk(File apkFile) {
        RandomAccessFile fr = null;
        try {
            fr = new RandomAccessFile(apkFile, "r");
            // 文件的长度
            long fileLength = fr.length();
            byte[] head = new byte[2];
            // Example: in a 1000-byte file the length is read from offsets 998–999. A length of 20
            // then reads bytes 978–997 as the content.
            fr.seek(fileLength - head.length);
            fr.readFully(head);
            // 我们自定义的信息的长度
            short readLittleEndianShort = readLittleEndianShort(head, 0);
            byte[] content = new byte[readLittleEndianShort];
            fr.seek(fileLength - head.length - content.length);
            fr.readFully(content);
            // 打印渠道信息
			byte[] decode = android.util.Base64.decode(content,
					android.util.Base64.DEFAULT);
			String string = new String(decode, "utf-8");
			JdLog.logAndPersist("Channel", string);
            if (string.startsWith("channel_")) {
                // Drops the 8-character "channel_" prefix. Any other decoded text falls through to
                // return null, as do I/O errors.
                return string.substring(8, string.length());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 在给定的byte数组中读取两个字节的short数字
     */
    private static short readLittleEndianShort(byte[] array, int offset) {
        // Example: bytes 0x14, 0x00 give 20, because the low byte comes first.
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(array[offset]);
        byteBuffer.put(array[offset + 1]);
        return byteBuffer.getShort(0);
    }

}

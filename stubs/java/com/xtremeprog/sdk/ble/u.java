package com.xtremeprog.sdk.ble;

import java.nio.ByteOrder;

/**
 * Stand-in for the BLE SDK's byte helper class (obfuscated name "u"): hex text and little/big
 * endian integer packing, with only the members the app calls.
 */
public class u {

    /** Hex dump of a scan record or value, bytes separated by spaces ("02 01 06"). */
    public static String a(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /** Hex text without separators ("AABBCC"). */
    public static String b(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** A reversed copy (little endian wire order to reading order). */
    public static byte[] c(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }

    /** Unsigned value of one byte. */
    public static int a(byte value) {
        return value & 0xff;
    }

    /** Integer of up to four bytes in the given order. */
    public static int a(byte[] bytes, ByteOrder order) {
        int value = 0;
        int n = Math.min(bytes.length, 4);
        for (int i = 0; i < n; i++) {
            int b = bytes[order == ByteOrder.LITTLE_ENDIAN ? n - 1 - i : i] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }

    /** The value as {@code size} bytes in the given order. */
    public static byte[] a(int value, int size, ByteOrder order) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            byte b = (byte) ((value >>> (8 * i)) & 0xff);
            out[order == ByteOrder.LITTLE_ENDIAN ? i : size - 1 - i] = b;
        }
        return out;
    }

    /** The value as four bytes in the given order. */
    public static byte[] a(int value, ByteOrder order) {
        return a(value, 4, order);
    }
}

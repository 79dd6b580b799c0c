package com.jd.smart.utils;

/**
 * Hex text of byte arrays, bytes separated by spaces ("02 01 06"): the BLE parsers split on them
 * (BleUtils.extractHexPayload) and NumberUtils.normalizeHex removes them.
 */
public class HexUtils {

    /** "02 01 06": each byte as two upper-case digits, separated by spaces. */
    public static String toHexString(byte[] bytes) {
        return bytes == null ? "" : toHexString(bytes, bytes.length);
    }

    public static String toHexString(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; bytes != null && i < length && i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        return toHexString(bytes);
    }

    public static String bytesToHex(byte[] bytes, int length) {
        return toHexString(bytes, length);
    }

    /** The bytes of a hex text; spaces are ignored, an odd last digit is dropped. */
    public static byte[] hexToBytes(String hex) {
        String clean = hex == null ? "" : hex.replace(" ", "");
        byte[] out = new byte[clean.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}

package com.weltetia.cloud.jbox.utils;

import java.text.DecimalFormat;

/**
 * File sizes as shown to the user.
 */
public class SizeUtils {

    /** "512B", "1.50K", "3.20M", "1.00G". */
    public static String changByteSizeToString(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }
}

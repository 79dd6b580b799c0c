package com.weltetia.common.utils;

import android.content.Context;

/**
 * Stand-in for the drive's native codec (libbitmapkit, a JNI library no registry serves).
 * encodeJni decodes (decode=true) or encodes the bodies of the storage endpoints that carry them;
 * the storage stand-in sends them plain, so the bytes pass through unchanged.
 */
public class BitmapkitUtils {

    public static byte[] encodeJni(byte[] data, boolean decode, Context context) {
        return data;
    }
}

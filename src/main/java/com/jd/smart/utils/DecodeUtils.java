package com.jd.smart.utils;

import android.util.Base64;

import java.io.IOException;

/**
 * Decodes the Base64 payload of a product QR code (standard or URL-safe alphabet, padding
 * optional). Text that is not Base64 is an IOException, as for a broken stream.
 */
public class DecodeUtils {
    public static byte[] decode(String text) throws IOException {
        if (text == null) {
            throw new IOException("no QR payload");
        }
        try {
            return Base64.decode(text.trim().replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("QR payload is not Base64", e);
        }
    }
}

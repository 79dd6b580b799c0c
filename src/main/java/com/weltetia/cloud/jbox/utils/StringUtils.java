package com.weltetia.cloud.jbox.utils;

/**
 * Text helpers of the drive.
 */
public class StringUtils {

    /** The number, or 0 for text that is not one (a missing end of a range header). */
    public static long changeStringToLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Length counting a Chinese (non-ASCII) character as two. */
    public static int getLength(CharSequence text) {
        if (text == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            len += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return len;
    }

    /** The bytes a hex string stands for ("0a1b" gives {0x0a, 0x1b}); other text as UTF-8. */
    public static byte[] toByteArray(String text) {
        if (text.length() % 2 == 0 && text.matches("[0-9a-fA-F]+")) {
            byte[] out = new byte[text.length() / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            return out;
        }
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}

package com.jd.smart.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Number, text and hex helpers of the app: lenient parsing of the values the server sends as
 * text, formatting for display, and the MAC / BLE id conversions.
 */
public class NumberUtils {

    /** Colour used by {@link #highlight(String, int)} when -1 is given. */
    private static final int HIGHLIGHT_COLOR = 0xff26da83;

    /** Parses a number; empty or invalid text gives 0. */
    public static float parse(String value) {
        return parseFloatSafe(value);
    }

    public static float parseFloat(String value) {
        return parseFloatSafe(value);
    }

    public static float toFloat(String value) {
        return parseFloatSafe(value);
    }

    public static float parseNumber(String value) {
        return parseFloatSafe(value);
    }

    /** Parses a number; null, empty or invalid text gives 0. */
    public static float parseFloatSafe(String value) {
        if (value == null) {
            return 0f;
        }
        String text = value.trim();
        if (text.length() == 0) {
            return 0f;
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** A number without a trailing ".0" ("12.0" -> "12", "3.25" -> "3.25"); other text unchanged. */
    public static String format(String value) {
        if (value == null) {
            return "0";
        }
        try {
            BigDecimal number = new BigDecimal(value.trim());
            return number.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** A value rounded to at most one decimal ("1.25" -> "1.3", "12" -> "12"). */
    public static String formatNumber(String value) {
        return formatNumber(parseFloatSafe(value));
    }

    public static String formatNumber(float value) {
        BigDecimal number = new BigDecimal(Float.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP);
        return number.stripTrailingZeros().toPlainString();
    }

    /** The value with exactly {@code digits} decimals. */
    public static String formatDecimal(int digits, String value) {
        return String.format(Locale.US, "%." + digits + "f", parseFloatSafe(value));
    }

    /** The value rounded to a whole number, as text ("23.6" -> "24"). */
    public static String roundToString(String value) {
        return String.valueOf(Math.round(parseFloatSafe(value)));
    }

    /** Text in a colour; -1 takes the app's highlight colour. */
    public static CharSequence highlight(String text, int color) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        span.setSpan(new ForegroundColorSpan(color == -1 ? HIGHLIGHT_COLOR : color), 0, span.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** An error message for EditText.setError, in red. */
    public static CharSequence formatErrorText(String text) {
        return highlight(text, Color.RED);
    }

    /** Length counting each Chinese character as two. */
    public static int getLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += isChinese(text.charAt(i)) ? 2 : 1;
        }
        return length;
    }

    public static boolean containsChinese(String text) {
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (isChinese(text.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
    }

    /** Hex or MAC text without separators, upper case ("aa:bb-cc dd" -> "AABBCCDD"). */
    public static String stripSeparators(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.US);
    }

    public static String normalizeHex(String hex) {
        return stripSeparators(hex);
    }

    public static String formatHex(String hex) {
        return stripSeparators(hex);
    }

    /** The bytes of a hex text in reverse order ("AABBCC" -> "CCBBAA"); separators are dropped. */
    public static String reverseHex(String hex) {
        String clean = stripSeparators(hex);
        StringBuilder sb = new StringBuilder();
        for (int i = clean.length(); i >= 2; i -= 2) {
            sb.append(clean, i - 2, i);
        }
        if (clean.length() % 2 == 1) {
            sb.append(clean.charAt(0));
        }
        return sb.toString();
    }

    /** The device id the backend keys a device by: its MAC without separators, upper case. */
    public static String toDeviceId(String mac) {
        return stripSeparators(mac);
    }

    public static String macToDeviceId(String mac) {
        return stripSeparators(mac);
    }

    public static String convertMac(String mac) {
        return stripSeparators(mac);
    }

    /** A MAC as "AA:BB:CC:DD:EE:FF". */
    public static String formatMac(String mac) {
        String clean = stripSeparators(mac);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < clean.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(clean, i, Math.min(i + 2, clean.length()));
        }
        return sb.toString();
    }

    /** An IPv4 address as DhcpInfo holds it (little-endian int) in dotted form. */
    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}

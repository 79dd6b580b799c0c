package com.jd.smart.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Text helpers: the red error text shown by EditText.setError, and the storage key of a device
 * address.
 */
public class StringUtils2 {

    /** The message in red, for EditText.setError. */
    public static CharSequence toErrorText(String message) {
        SpannableString span = new SpannableString(message == null ? "" : message);
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** A device address or id as a storage key: separators removed, upper case ("aa:bb" -> "AABB"). */
    public static String toKey(String address) {
        if (address == null) {
            return "";
        }
        return address.replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.US);
    }
}

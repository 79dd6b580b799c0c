package com.weltetia.cloud.jbox.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of drive files: "yyyy-MM-dd HH:mm:ss" (format).
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }

    /** Negative, zero or positive as the first time is before, equal to or after the second. */
    public static int compareTo(String first, String second) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(PATTERN, Locale.CHINA);
            return f.parse(first).compareTo(f.parse(second));
        } catch (ParseException e) {
            return String.valueOf(first).compareTo(String.valueOf(second));
        } catch (NullPointerException e) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
    }
}

package com.jd.mobiledd.sdk.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of chat messages ("yyyy-MM-dd HH:mm:ss"), kept in step with the server's clock: the
 * offset to the server time given at auth is added to the phone's time.
 */
public class DateUtils2 {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static long serverOffset = 0L;

    private static SimpleDateFormat format() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA);
    }

    private static long parse(String datetime) {
        if (TextUtils.isEmpty(datetime)) {
            return 0L;
        }
        try {
            return format().parse(datetime).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** Takes the server's time (from auth) as the clock of the chat. */
    public static void syncTime(String serverDatetime) {
        long server = parse(serverDatetime);
        if (server > 0) {
            serverOffset = server - System.currentTimeMillis();
        }
    }

    public static void setServerTime(String serverDatetime) {
        syncTime(serverDatetime);
    }

    public static String now() {
        return format().format(new Date(System.currentTimeMillis() + serverOffset));
    }

    public static String getCurrentTime() {
        return now();
    }

    public static String currentTime() {
        return now();
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** "HH:mm" for today, "MM-dd HH:mm" this year, else the full date and time. */
    public static String formatChatTime(String datetime) {
        long t = parse(datetime);
        if (t == 0L) {
            return datetime == null ? "" : datetime;
        }
        Date date = new Date(t);
        String today = formatDate(new Date(System.currentTimeMillis() + serverOffset));
        if (formatDate(date).equals(today)) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (today.substring(0, 4).equals(formatDate(date).substring(0, 4))) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return format().format(date);
    }

    /** Minutes from the time to now; -1 for no or an unreadable time. */
    public static int diffFromNow(String datetime) {
        long t = parse(datetime);
        if (t == 0L) {
            return -1;
        }
        return (int) ((System.currentTimeMillis() + serverOffset - t) / 60000L);
    }
}

package com.jd.smart.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static long ONE_DAY_MILLIS = (24 * 1 * 60 * 60 * 1000L);
	public static long ONE_WEEK_MILLIS = (7 * ONE_DAY_MILLIS);
	public static long ONE_HOUR_MILLIS = (1 * 60 * 60 * 1000L);
	/**
	 * Fixed 30-day month: 30 × 86,400,000 = 2,592,000,000 ms.
	 */
	public static long ONE_MONTH_MILLIS = (30 * 24 * 60 * 60 * 1000L);

	/**
	 * 获取当前时间
	 */
	public static String getCurrentDateTime() {
		// Uses the default locale and time zone, with a 24-hour clock.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				.toString();
	}

	/**
	 * 转换毫秒时间为星期几
	 * @param time java.lang.System.currentTimeMillis()获取的毫秒时间
	 */
	public static String getWeekdayName(long time) {
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(time);
		String[] WEEKDAYS = { "日", "一", "二", "三", "四", "五", "六" };
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so 1 maps to index 0, the first entry.
		int index = cld.get(Calendar.DAY_OF_WEEK) - 1;
		// Clamps to the first entry so the array index cannot go negative.
		if (index < 0) {
			index = 0;
		}
		return "星期" + WEEKDAYS[index];
	}

	/**
	 * 转换毫秒时间为时间格式
	 * @param format 格式化，根据SimpleDateFormat
	 * @param time 时间毫秒，根据java.lang.System.currentTimeMillis()获取的毫秒时间
	 */
	public static String formatMillis(String format, long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}

	/**
	 * 转换时间格式
	 * @param format1 原时间的格式化
	 * @param format2 现时间的格式化
	 * @param sdate 原格式化的时间
	 * @return 按经过了转换的时间，解析失败时返回空串
	 */
	public static String convertDateFormat(String format1, String format2,
			String sdate) {
		Date d = parseDate(format1, sdate);
		// An unparseable input gives an empty string, not an exception.
		return d == null ? "" : formatDate(format2, d);
	}
	
	/**
	 * 按指定格式格式化日期
	 * @param format 格式化，根据SimpleDateFormat
	 * @param date 待格式化的日期
	 */
	public static String formatDate(String format, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
	
	/**
	 * 按指定格式解析时间，失败时返回null
	 * @param format 原时间的格式化
	 * @param sdate 格式化后的时间
	 */
	public static Date parseDate(String format, String sdate) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date d = null;
		try {
			// Any parse failure, including a null input, is swallowed and leaves d as null.
			d = sdf.parse(sdate);
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 *  表示一个时间段范围
	 */
	public static enum Model {
	/**
	 * 1天，1周，1月，无限制
	 */
		DAY, WEEK, MONTH, NONE
	}
}

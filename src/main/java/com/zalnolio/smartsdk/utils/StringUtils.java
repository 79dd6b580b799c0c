/*
 * Treats null, whitespace-only text and the word "null" (after trimming, so " null " too) as
 * blank.
 */
package com.zalnolio.smartsdk.utils;

public class StringUtils {

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		str = str.trim();
		if (str.length() == 0) {
			return true;
		}
		if (str.equals("null")) {
			return true;
		}
		return false;
	}
}

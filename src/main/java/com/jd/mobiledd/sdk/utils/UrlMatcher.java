/*
 * Returns the first substring of the input that matches a URL regex stored as a string resource,
 * or null when the input is empty or has no match.
 */
package com.jd.mobiledd.sdk.utils;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL匹配工具，用于判断链接地址
 */
public final class UrlMatcher {

	/**
	 * findUrl()方法用于获取字符串中第一个url字符串
	 * 如果字符串中没有url，返回null
	 *
	 * @param input 待匹配的字符串
	 * @return 字符串中的的url
	 */
	public static String findUrl(String input) {
		String url = null;
		// The pattern is read from resources and compiled again on every call, before the
		// empty-input check.
		final Pattern urlPattern = Pattern.compile(JdImSdkWrapper
				.getContext().getApplicationContext().getResources()
				.getString(R.string.html_url));

		if (!TextUtils.isEmpty(input)) {
			Matcher matcher = urlPattern.matcher(input);
			if (matcher.find()) {
				url = matcher.group();
			}
		}
		return url;
	}
}

package com.jd.smart.view;

import android.content.Context;
import android.text.TextUtils;

import com.jd.smart.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each user's gesture password: the pattern as the digits of its cells in drawing order
 * (row * 3 + column, so "0124" is the top row and then the centre), in the user's preferences.
 */
public class GesturePwdStore {

	private static final String KEY_GESTURE = "gesture_pwd";

	public static String serializePattern(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		if (pattern != null) {
			for (LockPatternView.Cell cell : pattern) {
				sb.append(cell.getRow() * 3 + cell.getColumn());
			}
		}
		return sb.toString();
	}

	/**
	 * The inverse of serializePattern; characters that are no cell digit are skipped.
	 */
	public static List<LockPatternView.Cell> parsePattern(String string) {
		List<LockPatternView.Cell> pattern = new ArrayList<LockPatternView.Cell>();
		if (string != null) {
			for (int i = 0; i < string.length(); i++) {
				int digit = string.charAt(i) - '0';
				if (digit >= 0 && digit < 9) {
					pattern.add(LockPatternView.Cell.of(digit / 3, digit % 3));
				}
			}
		}
		return pattern;
	}

	public static void savePattern(Context context, String userName, List<LockPatternView.Cell> pattern) {
		PreferenceUtil.putValue(context, userName, KEY_GESTURE, serializePattern(pattern));
	}

	/**
	 * The stored pattern string of the user, "" when none is stored.
	 */
	public static String getGesturePwd(Context context, String userName) {
		return PreferenceUtil.getValue(context, userName, KEY_GESTURE, "");
	}

	public static boolean hasPattern(Context context, String userName) {
		return !TextUtils.isEmpty(getGesturePwd(context, userName));
	}

	public static void clearPattern(Context context, String userName) {
		PreferenceUtil.putValue(context, userName, KEY_GESTURE, "");
	}
}

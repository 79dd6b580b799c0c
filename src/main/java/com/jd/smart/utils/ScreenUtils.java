package com.jd.smart.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen sizes and unit conversions.
 */
public class ScreenUtils {

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	/**
	 * dp to pixels, rounded to the nearest pixel; a non-zero size never rounds to 0.
	 */
	public static int dpToPx(Context context, float dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		int rounded = Math.round(px);
		return rounded == 0 && dp != 0 ? (dp > 0 ? 1 : -1) : rounded;
	}

	public static int pxToDip(Context context, float px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	public static float spToPx(Context context, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/**
	 * The baseline offset that centres one line of text drawn with paint vertically in a box of
	 * the given height, measured from the box top.
	 */
	public static float getTextBaseline(Paint paint, float height) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (height - fm.bottom - fm.top) / 2f;
	}

	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : dpToPx(context, 24);
	}

	public static int getOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
	}
}

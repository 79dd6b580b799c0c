package com.jd.smart.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * Paints the area behind a translucent status bar: a view of the status bar's height laid over
 * the top of the window's decor view, whose background is the tint. From API 20 the height is the
 * top inset the window is given, so with no status bar (hidden, or none) it covers nothing.
 */
public class StatusBarTint {

	/** Style for dark status bar icons on a light tint. */
	public static final int STYLE_DARK_ICONS = 2;

	private final Activity activity;
	private final View tintView;

	public StatusBarTint(Activity activity) {
		this.activity = activity;
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		tintView = new View(activity);
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		tintView.setLayoutParams(params);
		tintView.setVisibility(View.GONE);
		decorView.addView(tintView);
		if (Build.VERSION.SDK_INT >= 20) {
			decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					params.height = insets.getSystemWindowInsetTop();
					return v.onApplyWindowInsets(insets);
				}
			});
		}
	}

	/**
	 * Whether the system can show dark status bar icons, so a light tint can be used as is.
	 */
	public static boolean isLightModeSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public void setTintEnabled(boolean enabled) {
		tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * A color or drawable resource as the tint.
	 */
	public void setTintResource(int resId) {
		tintView.setBackgroundResource(resId);
	}

	public void setColor(int color) {
		tintView.setBackgroundColor(color);
	}

	/**
	 * STYLE_DARK_ICONS shows dark icons where supported; any other style light ones.
	 */
	public void setLightMode(Activity activity, int style) {
		if (!isLightModeSupported()) {
			return;
		}
		View decor = (activity != null ? activity : this.activity).getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		if (style == STYLE_DARK_ICONS) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}
}

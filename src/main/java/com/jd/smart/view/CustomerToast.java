package com.jd.smart.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.R;

/**
 * A toast-like popup added straight to the WindowManager, so its duration is any number of
 * milliseconds rather than the two fixed toast lengths.
 */
public class CustomerToast{
	private final Handler handler = new Handler();
	final WindowManager.LayoutParams layoutParams;
	View currentView;
	View nextView;
	/**
	 * Milliseconds; zero or negative keeps the view shown, since show() then posts no hide.
	 */
	private int duration = 2000;

	int gravity = Gravity.BOTTOM;
	int xOffset = 0;
	int yOffset = 100;
	float horizontalMargin;
	float verticalMargin;

	/**
	 * Both runnables are created once per instance so show() always posts the same objects to the
	 * same handler.
	 */
	private final Runnable showRunnable = new ToastShowRunnable(this);
	private final Runnable hideRunnable = new ToastHideRunnable(this);

	WindowManager windowManager;
	/**
	 * Construct an empty CustomerToast object.
	 *
	 * @param context The context to use. Usually your {@link android.app.Application} or
	 *                {@link android.app.Activity} object.
	 */
	public CustomerToast(Context context) {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		// Not focusable and not touchable, so the popup never takes input from the window beneath
		// it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = android.R.style.Animation_Toast;
		layoutParams.type = 2005;
		layoutParams.setTitle("Toast");

		// The application context is used so the window manager does not hold on to an activity.
		windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
	}

	/**
	 * Make a standard customer CustomerToast that just contains a text view.
	 *
	 * @param context  The context to use.  Usually your {@link android.app.Application}
	 *                 or {@link android.app.Activity} object.
	 * @param text     The text to show.
	 * @param duration How long to display the message, in milliseconds.
	 *
	 */
	public static CustomerToast makeText(Context context, CharSequence text, int duration) {
		CustomerToast toast = new CustomerToast(context);
		LinearLayout linearLayout = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText(String.valueOf(text));
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.widget_toast_bg);
		// Width and height are fractions of the screen width: on a 1080 px wide screen the text
		// view is 675 by 108 px.
		linearLayout.addView(tv, (int) (context.getResources().getDisplayMetrics().widthPixels / 1.6f), (int) (context.getResources().getDisplayMetrics().widthPixels / 10.0f));
		toast.nextView = linearLayout;
		// Toast.LENGTH_SHORT (0) and Toast.LENGTH_LONG (1), which callers also pass, are the
		// system toast's lengths.
		toast.duration = duration == 0 ? 2000 : duration == 1 ? 3500 : duration;

		return toast;
	}

	/**
	 * Replace the current view in the window with the next view.
	 */
	static void handleShow(CustomerToast toast) {
		// Showing the same view twice is a no-op, which keeps it from being added to the window a
		// second time.
		if (toast.currentView != toast.nextView) {
			toast.removeCurrentView();
			toast.currentView = toast.nextView;
			int gravity = toast.gravity;
			toast.layoutParams.gravity = gravity;
			// A horizontal fill gravity needs a weight of 1 to stretch; otherwise the weight is
			// left as it was.
			if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
				toast.layoutParams.horizontalWeight = 1.0f;
			}
			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
				toast.layoutParams.verticalWeight = 1.0f;
			}
			toast.layoutParams.x = toast.xOffset;
			toast.layoutParams.y = toast.yOffset;
			toast.layoutParams.verticalMargin = toast.verticalMargin;
			toast.layoutParams.horizontalMargin = toast.horizontalMargin;
			// A view that is still attached elsewhere must be removed first, or addView would fail
			// because the view already has a parent.
			if (toast.currentView.getParent() != null) {
				toast.windowManager.removeView(toast.currentView);
			}
			toast.windowManager.addView(toast.currentView, toast.layoutParams);
		}
	}

	/**
	 * Clears currentView even when it was never attached, so the next handleShow always adds
	 * nextView again.
	 */
	final void removeCurrentView() {
		if (this.currentView != null) {
			if (this.currentView.getParent() != null) {
				this.windowManager.removeView(this.currentView);
			}

			this.currentView = null;
		}

	}

	/**
	 * Show the view, and hide it again after the duration if it is positive.
	 */
	public final void show() {
		// The show is posted rather than run directly, so the hide, posted on the same handler,
		// always runs after it.
		handler.post(this.showRunnable);
        if(duration > 0)
			handler.postDelayed(this.hideRunnable, duration);
	}
}

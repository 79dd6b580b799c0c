package com.jd.smart.activity.adddevice;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.utils.ScreenUtils;

/**
 * Shows log lines in a floating overlay window on top of the screen. The first run builds window
 * parameters, moves the layout's log view out of the activity hierarchy and into the window
 * manager, and caches it in the activity's overlayView. Every later run only appends the message
 * to the log TextView. It touches views, so it must run on the UI thread.
 */
class ShowLogRunnable implements Runnable {

    final Step21Activity activity;
    final String message;

    ShowLogRunnable(Step21Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // The overlay is built only once; a non-null overlayView means it is already attached to
        // the window.
        if (activity.overlayView == null) {
            activity.windowManager = (WindowManager) activity.activity.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            activity.overlayLayoutParams = new LayoutParams();
            // Toast-type windows are not focusable and do not take input, so the overlay never
            // blocks the screen beneath it.
            activity.overlayLayoutParams.type = LayoutParams.TYPE_TOAST;
            activity.overlayLayoutParams.format = PixelFormat.RGBA_8888;
            activity.overlayLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
            activity.overlayLayoutParams.flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            activity.overlayLayoutParams.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            activity.overlayLayoutParams.alpha = 1.0f;
            activity.overlayLayoutParams.gravity = Gravity.TOP
                    | Gravity.LEFT;
            activity.overlayLayoutParams.x = 0;
            // The overlay sits 50 dp below the top edge and spans the full screen width.
            activity.overlayLayoutParams.y = ScreenUtils.dpToPx(
                    activity.activity, 50.0f);
            activity.overlayLayoutParams.width = ScreenUtils.getScreenWidth();
            // Height is the screen width divided by 2.5; on a 1080-pixel-wide screen that gives
            // 432 pixels.
            activity.overlayLayoutParams.height = (int) (ScreenUtils
                    .getScreenWidth() / 2.5);
            View view = activity.findViewById(R.id.logview_layout);
            view.setVisibility(View.VISIBLE);
            ((ViewGroup) view.getParent()).removeView(view);
            // The view was detached from its parent first, because a view that still has a parent
            // cannot be added to a window.
            activity.windowManager.addView(view,
                    activity.overlayLayoutParams);
            activity.overlayView = view;
        }
        TextView textView = (TextView) activity.overlayView
                .findViewById(R.id.logview);
        textView.append(message + "\r\n");
    }
}

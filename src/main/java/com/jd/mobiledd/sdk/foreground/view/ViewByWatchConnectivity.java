/*
 * Shows a network-status bar by inflating a layout off-screen, painting it as a bitmap onto this
 * view's canvas, and opening system settings when touched. Each constructor inflates the layout
 * and looks up its icon and text views. onDraw then measures, lays out and snapshots that detached
 * layout on every draw, and onTouchEvent reacts on press-down.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;

/**
 * 用Canvas绘制的提示条 {用于通知用户网络状态，点击打开系统设置}
 */

public class ViewByWatchConnectivity extends View {

	private Context context;
	private View contentView;
	private ImageView networkIcon;
	private TextView networkStatus;
	private ImageView arrowIcon;
	private Bitmap cachedBitmap;

	public ViewByWatchConnectivity(Context paramContext) {
		super(paramContext);
		this.context = paramContext;
		initViews();
	}

	public ViewByWatchConnectivity(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
		initViews();
	}

	public ViewByWatchConnectivity(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		this.context = paramContext;
		initViews();
	}

	private void initViews() {
		// Inflated with no parent, so the layout is never attached to a window and is seen only
		// through the snapshot drawn in onDraw.
		contentView = LayoutInflater.from(this.context).inflate(R.layout.jd_dongdong_sdk_network_statu_layout, null);
		networkIcon = (ImageView) contentView.findViewById(R.id.tv_network_icon);
		networkStatus = (TextView) contentView.findViewById(R.id.tv_network_statu);
		arrowIcon = (ImageView) contentView.findViewById(R.id.tv_network_arrow);
	}

	protected void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		View localView = this.contentView;
		measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The content's width is this view's width less 10dp, measured exactly, while its height
		// is left unconstrained.
		localView.measure(View.MeasureSpec.makeMeasureSpec(getWidth() - DensityUtils.dpToPx(context, 10f), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Layout still spans this view's full width and height.
		localView.layout(0, 0, getWidth(), getHeight());
		localView.buildDrawingCache();
		// The drawing cache of the laid-out content is the bitmap painted at the canvas's top-left
		// corner.
		cachedBitmap = localView.getDrawingCache();
		paramCanvas.drawBitmap(cachedBitmap, 0, 0, null);
		return;
	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// Action 0 is a press-down, so settings open as soon as the finger touches, before any
		// release.
		if (paramMotionEvent.getAction() == 0) {
			// API 10 及以下没有通用设置页，打开无线设置
			if (Build.VERSION.SDK_INT > 10) {
				this.context.startActivity(new Intent("android.settings.SETTINGS"));
			} else {
				this.context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
			}
		}
		return super.onTouchEvent(paramMotionEvent);
	}

    public static final class DensityUtils {
        public static int dpToPx(Context paramContext, float paramFloat) {
            // Adds 0.5 before truncating to round to the nearest pixel; at density 2.0, 10dp gives
            // 20.5, which casts to 20.
            return (int) (paramContext.getResources().getDisplayMetrics().density * paramFloat + 0.5f);
        }
    }

}

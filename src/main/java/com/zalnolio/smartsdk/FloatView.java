/*
 * Draggable overlay bar that the controller adds through WindowManager, showing flow text, a
 * provider label and stop, video and voice buttons. onInterceptTouchEvent watches each gesture and
 * takes it from the buttons once the finger moves past the touch slop, and onTouchEvent then moves
 * the window through updatePosition. The video and voice paused flags live here, change only
 * through the state setters, and are read back by the controller to draw the notification and
 * toasts.
 */
package com.zalnolio.smartsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolio.smartsdk.utils.CChelperToolUtil;

public class FloatView extends LinearLayout {

	private TextView flowText;
	private ImageButton stopButton;
	private ImageButton videoToggleButton;
	private ImageButton voiceToggleButton;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	/**
	 * Touch point inside the view when the gesture started; it is subtracted from the raw position
	 * so the grabbed point stays under the finger.
	 */
	private float touchDownX;
	private float touchDownY;
	/**
	 * Last raw screen position, with the status bar height already removed from y.
	 */
	private float rawX;
	private float rawY;
	private TextView providerText;
	private int touchSlop;
	private boolean dragging = false;
	/**
	 * Gesture start used for the slop test.
	 */
	private float downX = 0;
	private float downY = 0;
	private boolean videoPaused = false;
	private boolean voicePaused = false;

	public FloatView(Context context) {
		super(context);
		initView(context);
	}

	@SuppressLint("NewApi")
	private void initView(Context context) {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(
				CChelperToolUtil.getResourceIdByType(getContext(), "cc_float_view_layout", "layout"),
				this);
		flowText = (TextView) rootView.findViewById(CChelperToolUtil
				.getResourceIdByType(getContext(), "cc_flowText", "id"));
		stopButton = (ImageButton) rootView.findViewById(CChelperToolUtil
				.getResourceIdByType(getContext(), "cc_floatBtn", "id"));
		videoToggleButton = (ImageButton) rootView
				.findViewById(CChelperToolUtil.getResourceIdByType(getContext(), "cc_floatBtn1", "id"));
		// The video button starts disabled, matching the notification, until
		// setVideoToggleButtonEnabled(true).
		videoToggleButton.setEnabled(false);
		voiceToggleButton = (ImageButton) rootView
				.findViewById(CChelperToolUtil.getResourceIdByType(getContext(), "cc_voiceBtn", "id"));
		providerText = (TextView) rootView.findViewById(CChelperToolUtil
				.getResourceIdByType(getContext(), "cc_providerId", "id"));

		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();// 判断滑动距离的临界值
		dragging = false;

		// A top-left anchored, non-focusable window that lets touches outside it reach other
		// windows; x and y are its offset from the top-left corner.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	private void updatePosition() {
		// Example: a finger at raw (300, 540) with a 40 px status bar gives rawY 500; grabbed at
		// (20, 10) inside the view, the window moves to (280, 490).
		layoutParams.x = (int) (rawX - touchDownX);
		layoutParams.y = (int) (rawY - touchDownY);
		windowManager.updateViewLayout(this, layoutParams);
	}

	public boolean isVideoPaused() {
		return videoPaused;
	}

	public boolean isVoicePaused() {
		return voicePaused;
	}

	public WindowManager.LayoutParams getWindowManagerLayoutParams() {
		return layoutParams;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final float x = ev.getX();
		final float y = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			downX = x;
			downY = y;
			// The grab offset is recorded here too, because when the down lands on a button
			// onTouchEvent never sees it.
			touchDownX = x;
			touchDownY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - downX);
			final int yDiff = (int) Math.abs(y - downY);

			if (xDiff > touchSlop || yDiff > touchSlop) {
				dragging = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
			}

			break;
		}

		return dragging;
	}

	// 拖动事件
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The top of the visible display frame is taken as the status bar height and removed from
		// the raw y.
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		rawX = event.getRawX();
		rawY = event.getRawY() - statusBarHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			Log.i("tag", "startX" + touchDownX + "====startY" + touchDownY);
			break;
		case MotionEvent.ACTION_MOVE:
			// When the down misses the buttons, later events skip onInterceptTouchEvent, so the
			// slop test is repeated here against downX and downY.
			if (!dragging) {
				int xDiff = (int) Math.abs(event.getX() - downX);
				int yDiff = (int) Math.abs(event.getY() - downY);
				if (xDiff > touchSlop || yDiff > touchSlop) {
					dragging = true;
				}
			}
			if (dragging) {
				updatePosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				updatePosition();
				dragging = false;
			}
			// Offsets are cleared so a stale grab point is not reused.
			touchDownY = 0;
			touchDownX = 0;
			break;
		}
		// Always consumes the event so the whole gesture stays with this view.
		return true;
	}

	public void setFlowStatistics(String flow) {
		if (flowText != null) {
			flowText.setText(flow);
		}
	}

	public void setProvider(String provider) {
		if (providerText != null) {
			providerText.setText(provider);
		}
	}

	public void setStopOnClickListener(OnClickListener listener) {
		stopButton.setOnClickListener(listener);
	}

	/**
	 * Enabling also restores the blue play icon; disabling keeps the current icon.
	 */
	public void setVideoToggleButtonEnabled(boolean enabled) {
		if (enabled) {
			videoToggleButton.setImageResource(CChelperToolUtil
					.getResourceIdByType(getContext(), "cc_button_blue_play",
							"drawable"));
		}
		videoToggleButton.setEnabled(enabled);
	}

	/**
	 * Stores paused and shows the grey icon when paused, the blue one when running.
	 */
	public void setVideoToggleButtonState(boolean paused) {
		this.videoPaused = paused;
		if (videoPaused) {// 关闭视频
			videoToggleButton.setImageResource(CChelperToolUtil
					.getResourceIdByType(getContext(), "cc_button_grey_play",
							"drawable"));
		} else {// 开启视频
			videoToggleButton.setImageResource(CChelperToolUtil
					.getResourceIdByType(getContext(), "cc_button_blue_play",
							"drawable"));
		}
	}

	public void setVideoToggleOnClickListener(OnClickListener listener) {
		videoToggleButton.setOnClickListener(listener);
	}

	public void setVoiceToggleButtonState(boolean paused) {
		this.voicePaused = paused;
		voiceToggleButton
				.setImageResource(voicePaused ? CChelperToolUtil
						.getResourceIdByType(getContext(), "cc_voip_off",
								"drawable") : CChelperToolUtil
						.getResourceIdByType(getContext(), "cc_voip_on",
								"drawable"));
	}

	public void setVoiceToggleOnClickListener(OnClickListener listener) {
		voiceToggleButton.setOnClickListener(listener);
	}
}

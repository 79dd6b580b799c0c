/*
 * Frame layout that reports swipe directions and taps to a GestureListener. When interceptTouch is
 * false, dispatchTouchEvent watches each event and still forwards it to the children. When it is
 * true, onInterceptTouchEvent takes every gesture and onTouchEvent does the detection. Each
 * gesture yields at most one swipe: the first move past the touch slop sets moved, and vertical
 * movement is checked before horizontal. A tap is reported on release only when no swipe fired and
 * the finger stayed within the slop on both axes.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class GestureDetectView extends FrameLayout {
	/**
	 * This field is static, so each new instance overwrites it with the slop from its own context.
	 */
	private static int touchSlop;
	
	private GestureListener listener;
	private boolean interceptTouch;
	
	private float downX, downY;
	private boolean moved;
	
	public GestureDetectView(Context context) {
		this(context, null);
	}
	
	public GestureDetectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureDetectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	private void notifyLeft() {
		if (listener != null) {
			listener.onSwipeLeft(this);
		}
	}
	
	private void notifyRight() {
		if (listener != null) {
			// Unlike the other callbacks, onSwipeRight receives no view.
			listener.onSwipeRight();
		}
	}
	
	private void notifyUp() {
		if (listener != null) {
			listener.onSwipeUp(this);
		}
	}
	
	private void notifyDown() {
		if (listener != null) {
			listener.onSwipeDown(this);
		}
	}
	
	private void notifyClick() {
		if (listener != null) {
			listener.onClick2(this);
		}
	}
	
	public final void setListener(GestureListener listener) {
		this.listener = listener;
	}

	public final void setInterceptTouch(boolean interceptTouch) {
		// When true, children get no touch events; every gesture is taken over and handled in
		// onTouchEvent.
		this.interceptTouch = interceptTouch;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (interceptTouch) {
			return super.dispatchTouchEvent(ev);
		} else {
			float currentX = ev.getX();
			float currentY = ev.getY();
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moved = false;
				downX = currentX;
				downY = currentY;
				break;
				
			case MotionEvent.ACTION_UP:
				// A tap needs no swipe during the gesture and less than the slop of travel on both
				// axes.
				if (!moved && Math.abs(currentX - downX) < touchSlop && Math.abs(currentY - downY) < touchSlop) {
					notifyClick();
				}
				moved = false;
				break;
				
			case MotionEvent.ACTION_MOVE:
				float dx = currentX - downX;
				float dy = currentY - downY;
				
				// 偏移足够判定为移动
				if (Math.abs(dy) > touchSlop && !moved) {
					moved = true;
					// Screen y grows downward, so a positive dy is a swipe down.
					if (dy > 0) {
						notifyDown();
					} else {
						notifyUp();
					}
				} else if (Math.abs(dx) > touchSlop && !moved) {
					moved = true;
					if (dx > 0) {
						notifyRight();
					} else {
						notifyLeft();
					}
				}
				break;
			}
			
			// Events are always forwarded, so children still receive the gestures being watched.
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (interceptTouch) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float currentX = event.getX();
		float currentY = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			downX = currentX;
			downY = currentY;
			break;
			
		case MotionEvent.ACTION_UP:
			// Without interception, dispatchTouchEvent has already reported the tap.
			if (interceptTouch && !moved && Math.abs(currentX - downX) < touchSlop && Math.abs(currentY - downY) < touchSlop) {
				notifyClick();
			}
			moved = false;
			break;
			
		case MotionEvent.ACTION_MOVE:
			float dx = currentX - downX;
			float dy = currentY - downY;
			
			// 偏移足够判定为移动
			if (Math.abs(dy) > touchSlop && !moved) {
				moved = true;
				if (dy > 0) {
					notifyDown();
				} else {
					notifyUp();
				}
			} else if (Math.abs(dx) > touchSlop && !moved) {
				moved = true;
				if (dx > 0) {
					notifyRight();
				} else {
					notifyLeft();
				}
			}
			break;
		}
		
		// Returning true claims the gesture, so later move and up events keep arriving here.
		return true;
	}

	/**
	 * Called from touch dispatch, so the callbacks run on the UI thread while the event is being
	 * handled.
	 */
	public static interface GestureListener {
		
		/**
		 * 向下移动触发回调，在手指抬起前仅触发一次
		 */
		void onSwipeDown(View v);
		
		/**
		 * 向上移动触发回调，仅触发一次
		 */
		void onSwipeUp(View v);
		
		/**
		 * 向左移动触发回调，仅触发一次
		 */
		void onSwipeLeft(View v);
		
		/**
		 * 向右移动触发回调，仅触发一次
		 */
		void onSwipeRight();
		
		/**
		 * 点击事件
		 */
		void onClick2(View v);
	}
}

/*
 * RelativeLayout that lets a registered listener swallow touches. While the listener reports
 * isNeedDispatch(), each touch event calls doDispatch and is not delivered to the children. With
 * no listener, touches dispatch as usual.
 */
package com.weltetia.cloud.jbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可由监听器拦截触摸事件分发的相对布局
 */
public class FileBottomRelativeLayout extends RelativeLayout{

	

	public FileBottomRelativeLayout(Context context) {
		super(context);
	}

	public FileBottomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(listener!=null){
			if(listener.isNeedDispatch()){
				listener.doDispatch();
				// Returning false marks the event as not consumed by this view tree.
				return false;
			}else{
				return super.dispatchTouchEvent(ev);
			}
		}
		return super.dispatchTouchEvent(ev);
	}


	public interface OnDispatchTouchListener {
		public boolean isNeedDispatch();
		public void doDispatch();
	}

	/**
	 * Null means normal dispatch.
	 */
	OnDispatchTouchListener listener;

	public void setListener(OnDispatchTouchListener listener) {
		this.listener = listener;
	}

	
}

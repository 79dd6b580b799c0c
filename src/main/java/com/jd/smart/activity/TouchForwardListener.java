/*
 * Forwards touches to the hosting activity's onTouchEvent when that activity is a LoginActivity,
 * returning its result; otherwise the touch is reported as not handled.
 */
package com.jd.smart.activity;

import android.view.MotionEvent;
import android.view.View;

class TouchForwardListener implements View.OnTouchListener {
	final LoginFragment loginFragment;

	TouchForwardListener(LoginFragment fragment) {
		loginFragment = fragment;
	}

	public boolean onTouch(View view, MotionEvent event) {
		if ((loginFragment.activity instanceof LoginActivity))
			return loginFragment.activity.onTouchEvent(event);
		else
			return false;
	}
}

/*
 * Counts down the binding wait. Each tick writes the remaining whole seconds into the fragment's
 * time label. When time runs out, it hides the loading layout and reports the timeout to the
 * fragment.
 */
package com.jd.smart.fragment.addDevice;

import android.os.CountDownTimer;
import android.view.View;

import com.jd.smart.R;

class LoadingCountdownTimer extends CountDownTimer {
	final BindingFragment fragment;

	LoadingCountdownTimer(BindingFragment fragment, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.fragment = fragment;
	}

	@Override
	public void onFinish() {
		fragment.findContentView(R.id.layout_loading).setVisibility(View.GONE);
		fragment.onBindTimeout();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 4,999 ms left shows as "4s".
		fragment.timeView.setText(millisUntilFinished / 1000 + "s");
	}
}

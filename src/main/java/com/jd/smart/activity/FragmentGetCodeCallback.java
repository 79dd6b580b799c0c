package com.jd.smart.activity;

import android.graphics.Color;
import android.widget.Toast;

import jd.wjlogin_sdk.common.listener.OnGetMessagePwdExpireTimeCallback;
import jd.wjlogin_sdk.model.FailResult;

import org.json.JSONObject;

/**
 * Result of asking for the SMS password on the register page: success runs the countdown on the
 * button; an error or refusal gives the button back ("重新获取") and shows why.
 */
class FragmentGetCodeCallback implements OnGetMessagePwdExpireTimeCallback {
	final RegisterFragment fragment;

	FragmentGetCodeCallback(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	private void resetButton() {
		fragment.setCodeButtonText("重新获取");
		fragment.canRequestCode = true;
		if (fragment.countDownTimer != null)
			fragment.countDownTimer.cancel();
	}

	@Override
	public void onError(String error) {
		resetButton();
		String msg = error;
		try {
			msg = new JSONObject(error).optString("errMsg", error);
		} catch (Exception e) {
			// not JSON: shown as it is
		}
		Toast.makeText(fragment.activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFail(FailResult result) {
		resetButton();
		// Reply code 23 appends the wait time in seconds.
		if (result.getReplyCode() == 23)
			Toast.makeText(fragment.activity, result.getMessage() + "请等待" + result.getDwLimitTime() + "秒", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(fragment.activity, result.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(int timeLimit) {
		if (fragment.countDownTimer != null)
			fragment.countDownTimer.cancel();
		fragment.countDownTimer = fragment.new CodeCountDownTimer(1000 + timeLimit * 1000L, 1000);
		fragment.countDownTimer.start();
		fragment.registerButton.setBackgroundColor(Color.parseColor("#e43a3d"));
	}
}

package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

import org.json.JSONObject;

/**
 * Answer to "this QR code was scanned": on success the user may confirm the login; otherwise the
 * failure is shown (or the expired session sends the user to log in).
 */
class QrScanCallback implements OnCommonCallback {
	final ScanLoginActivity activity;

	QrScanCallback(ScanLoginActivity activity) {
		this.activity = activity;
	}

	public void onSuccess() {
		JDBaseActivity.hideLoading(activity);
		activity.loginConfirmable = true;
	}

	public void onError(String error) {
		JDBaseActivity.hideLoading(activity);
		activity.loginConfirmable = false;
		if (!activity.handleSessionExpired(activity, error))
			activity.showLoginResult(false, QrLoginConfirmCallback.messageOf(error));
	}

	public void onFail(FailResult failResult) {
		JDBaseActivity.hideLoading(activity);
		activity.loginConfirmable = false;
		if (!activity.handleSessionExpired(activity, failResult.getMessage()))
			activity.showLoginResult(false, failResult.getMessage());
	}
}

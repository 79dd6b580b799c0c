package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

import org.json.JSONObject;

/**
 * Answer to the confirmation of a QR code login: the result dialog says whether it worked.
 */
class QrLoginConfirmCallback implements OnCommonCallback {
	final ScanLoginActivity activity;

	QrLoginConfirmCallback(ScanLoginActivity activity) {
		this.activity = activity;
	}

	/** The errMsg of an error text, or the text itself when it is no JSON. */
	static String messageOf(String error) {
		try {
			return new JSONObject(error).optString("errMsg", error);
		} catch (Exception e) {
			return error;
		}
	}

	public void onSuccess() {
		JDBaseActivity.hideLoading(activity);
		activity.showLoginResult(true, "");
	}

	public void onError(String error) {
		JDBaseActivity.hideLoading(activity);
		if (!activity.handleSessionExpired(activity, error))
			activity.showLoginResult(false, messageOf(error));
	}

	public void onFail(FailResult failResult) {
		JDBaseActivity.hideLoading(activity);
		if (!activity.handleSessionExpired(activity, failResult.getMessage()))
			activity.showLoginResult(false, failResult.getMessage());
	}
}

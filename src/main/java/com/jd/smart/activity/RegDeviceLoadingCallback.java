/*
 * Works like CreateDeviceCallback, but for LoadingActivity. It writes reg_device in the
 * has_reg_device preferences: false on any transport failure, and true only when the body passes
 * isApiSuccess.
 */
package com.jd.smart.activity;

import org.apache.http.Header;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;

class RegDeviceLoadingCallback extends TextResponseHandler {
	final LoadingActivity loadingActivity;

	RegDeviceLoadingCallback(LoadingActivity activity) {
		loadingActivity = activity;
	}

	public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
		PreferenceUtil.putValue(loadingActivity, "has_reg_device", "reg_device", Boolean.valueOf(false));
	}

	public void onStart() {
		JdLog.logVerbose("loginActivity", "SMART_APP_CREATE_DEVICE START");
		super.onStart();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		// An HTTP success whose body reports an API error writes nothing, so any earlier value
		// stays.
		if (ApiResponseHandler.isApiSuccess(loadingActivity.activity, response))
			PreferenceUtil.putValue(loadingActivity, "has_reg_device", "reg_device", Boolean.valueOf(true));
	}
}

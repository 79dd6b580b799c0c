package com.jd.smart.activity;

import org.apache.http.Header;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;

/**
 * Records whether device registration succeeded in the "has_reg_device" preferences, under key
 * "reg_device".
 */
class RegDeviceLoadingCallback extends TextResponseHandler {
	final LoadingActivity loadingActivity;

	RegDeviceLoadingCallback(LoadingActivity activity) {
		loadingActivity = activity;
	}

	public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
		// Any transport failure stores false, so the flag never keeps a stale true.
		PreferenceUtil.putValue(loadingActivity, "has_reg_device", "reg_device", Boolean.valueOf(false));
	}

	public void onStart() {
		JdLog.logVerbose("loginActivity", "SMART_APP_CREATE_DEVICE START");
		super.onStart();
	}

	@Override
	public void onSuccess(int arg0, Header[] arg1, String arg2) {
		// A non-success API body leaves the flag untouched rather than writing false.
		if (ApiResponseHandler.isApiSuccess(loadingActivity.activity, arg2))
			PreferenceUtil.putValue(loadingActivity, "has_reg_device", "reg_device", Boolean.valueOf(true));
	}
}

/*
 * Records in preferences whether this device's registration request succeeded, as the reg_device
 * flag in the has_reg_device file of the LoginFragment's activity.
 */
package com.jd.smart.activity;

import org.apache.http.Header;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;

class CreateDeviceCallback extends TextResponseHandler {
	final LoginFragment loginFragment;

	CreateDeviceCallback(LoginFragment fragment) {
		super();
		loginFragment = fragment;
	}

	/**
	 * Any transport failure stores false.
	 */
	public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
		PreferenceUtil.putValue(loginFragment.activity, "has_reg_device", "reg_device", Boolean.valueOf(false));
	}

	public void onStart() {
		JdLog.logVerbose("loginActivity", "SMART_APP_CREATE_DEVICE START");
		super.onStart();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		// True is stored only when the body passes the API success check; an HTTP success whose
		// body reports an error leaves the flag unchanged.
		if (ApiResponseHandler.isApiSuccess(loginFragment.activity, response))
			PreferenceUtil.putValue(loginFragment.activity, "has_reg_device", "reg_device", Boolean.valueOf(true));
	}
}

/*
 * Handles an add-interconnection response the same way as AddInterconnectHandler, but logs no
 * analytics events. onStart and onFinish show and hide the loading indicator on
 * SystemSettingFragment's static addDeviceActivity. When ApiResponseHandler accepts the body, it
 * opens DeviceConnectActivity with the fragment's animation, finishes the add-device activity and
 * sets the static addDeviceActivity and rootView to null.
 */
package com.jd.smart.fragment.device_linkage;

import android.content.Intent;
import android.widget.Toast;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.activity.device_connect.DeviceConnectActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class AddInterconnectSimpleHandler extends TextResponseHandler {
	final SystemSettingFragment settingFragment;

	AddInterconnectSimpleHandler(SystemSettingFragment fragment) {
		settingFragment = fragment;
	}

	@Override
	public void onFailure(int i, Header[] headerArr, String str,
			Throwable th) {
		JdLog.logVerbose("responseString", str);
		// An earlier success may already have cleared the shared static activity, so the toast is
		// shown only while it is set.
		if (SystemSettingFragment.addDeviceActivity != null) {
			Toast.makeText(SystemSettingFragment.addDeviceActivity,
					"网络错误，请检查您的网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFinish() {
		JDBaseFragment.hideLoading(SystemSettingFragment.addDeviceActivity);
		super.onFinish();
	}

	@Override
	public void onStart() {
		JDBaseFragment.showLoading(SystemSettingFragment.addDeviceActivity);
		super.onStart();
	}

	@Override
	public void onSuccess(int i, Header[] headerArr, String str) {
		JdLog.logVerbose("responseString", str);
		if (ApiResponseHandler.handleApiResult(
				SystemSettingFragment.addDeviceActivity, str)) {
			Intent intent = new Intent(
					SystemSettingFragment.addDeviceActivity,
					DeviceConnectActivity.class);
			settingFragment.startActivityWithAnimation(
					SystemSettingFragment.addDeviceActivity, intent);
			SystemSettingFragment.addDeviceActivity.finish();
			if (SystemSettingFragment.addDeviceActivity != null) {
				// Dropping the static reference releases the finished activity, and later toasts
				// and loading calls then see null.
				SystemSettingFragment.addDeviceActivity = null;
			}
			if (SystemSettingFragment.rootView != null) {
				SystemSettingFragment.rootView = null;
			}
		}
	}
}

/*
 * Handles the HTTP response to an add-interconnection request made from SystemSettingFragment. It
 * drives a loading indicator and the next screen through that fragment's static addDeviceActivity
 * and rootView fields. onStart shows the loading indicator on that activity and onFinish hides it,
 * around either onSuccess or onFailure. When ApiResponseHandler accepts the body, it opens
 * DeviceConnectActivity, finishes the add-device activity, logs an analytics event and sets both
 * static fields to null.
 */
package com.jd.smart.fragment.device_linkage;

import android.content.Intent;
import android.widget.Toast;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.activity.device_connect.DeviceConnectActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;

class AddInterconnectHandler extends TextResponseHandler {
	/**
	 * Used only to start the next activity with the fragment's transition animation.
	 */
	final SystemSettingFragment settingFragment;

	AddInterconnectHandler(SystemSettingFragment fragment) {
		settingFragment = fragment;
	}

	@Override
	public void onFailure(int i, Header[] headerArr, String str,
			Throwable th) {
		JdLog.logVerbose("responseString", str);
		// An earlier successful response may already have cleared the shared static activity, so
		// the toast is shown only while it is still set.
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
			// The next screen is started before finish(), so it is launched from a live activity.
			settingFragment.startActivityWithAnimation(
					SystemSettingFragment.addDeviceActivity, intent);
			SystemSettingFragment.addDeviceActivity.finish();
			if (SystemSettingFragment.addDeviceActivity != null) {
				MobJaAgentProxy
						.onEvent(SystemSettingFragment.addDeviceActivity,
								"Click_AddInterconnection_Success");
				// Cleared after the event is logged, so the event still has a context and later
				// callbacks that read this shared field see null.
				SystemSettingFragment.addDeviceActivity = null;
			}
			if (SystemSettingFragment.rootView != null) {
				SystemSettingFragment.rootView = null;
			}
		} else if (SystemSettingFragment.addDeviceActivity != null) {
			MobJaAgentProxy.onEvent(
					SystemSettingFragment.addDeviceActivity,
					"Click_AddInterconnection_Success");
		}
	}
}

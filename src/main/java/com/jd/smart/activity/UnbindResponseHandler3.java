/*
 * Handles the unbind request sent from the device setting screen. On API success it asks the
 * activity to close as a removed device. Otherwise it reads the error object and shows its
 * errorInfo as a toast, unless the code is "2011" or the text is empty. onStart and onFinish reset
 * the unbind button's text and log.
 */
package com.jd.smart.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;
import org.json.JSONObject;

class UnbindResponseHandler3 extends TextResponseHandler {
	final HealthDeviceSettingActivity activity;

	UnbindResponseHandler3(
			HealthDeviceSettingActivity healthDeviceSettingActivity) {
		this.activity = healthDeviceSettingActivity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		JdLog.logAndPersist("unBind", responseString + "");
		CustomerToast.makeText(this.activity, "", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		JdLog.logAndPersist("unBind", "");
		this.activity.unbindButton.setText("");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		this.activity.unbindButton.setText("");
		JdLog.logAndPersist("unBind", "");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JdLog.logAndPersist("unBind", responseString + "");
		if (ApiResponseHandler.isApiSuccess(activity, responseString)) {
			activity.finishDeviceRemoved();
		} else {
			try {
				JSONObject result = new JSONObject(responseString);
				// The value is unused, but getString throws when "status" is absent, which sends
				// such responses to the catch below.
				result.getString("status");
				// getString returns a nested object as JSON text, so this parses both an embedded
				// object and a string that holds JSON.
				JSONObject error = new JSONObject(result.getString("error"));
				String errorCode = error.getString("errorCode");
				String errorInfo = error.getString("errorInfo");
				if(!"2011".equals(errorCode)) {
					if(!TextUtils.isEmpty(errorInfo)) {
						CustomerToast.makeText(activity.activity, errorInfo, Toast.LENGTH_SHORT).show();
					}					
				}
			} catch (Exception e) {
				JdLog.logThrowable(e);
			}
		}
	}
	
}

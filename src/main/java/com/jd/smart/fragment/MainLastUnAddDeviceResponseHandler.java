package com.jd.smart.fragment;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.UnAddDeviceModel;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The card home's "last device not added yet": a device in the reply is offered in a popup.
 */
class MainLastUnAddDeviceResponseHandler extends TextResponseHandler {
	final TabMainFragment fragment;

	MainLastUnAddDeviceResponseHandler(TabMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		if (fragment.getActivity() == null || fragment.getActivity().isFinishing()
				|| !ApiResponseHandler.isApiSuccess(fragment.activity, response)) {
			return;
		}
		try {
			JSONObject result = new JSONObject(response).optJSONObject("result");
			if (result == null || result.length() == 0) {
				return;
			}
			fragment.showUnAddDevicePopup(new Gson().fromJson(result.toString(), UnAddDeviceModel.class));
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
	}
}

/*
 * Loads the user's health device list for BloodPressureActivity and fills its device adapter and
 * gallery. onStart and onFinish show and hide the loading indicator around the request. Each of
 * those callbacks, and onSuccess, does nothing once the activity is finishing. On success, the
 * body's result field is parsed with Gson into HealthDeviceModel objects. A null or empty list
 * instead switches to an empty fragment and shows the no-device view.
 */
package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.HealthDeviceModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class HealthDeviceListCallback extends TextResponseHandler {
	final BloodPressureActivity bloodPressureActivity;

	HealthDeviceListCallback(BloodPressureActivity activity) {
		super();
		bloodPressureActivity = activity;
	}

	public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
		JdLog.logAndPersist(bloodPressureActivity.className, "失败=" + response);
	}

	public void onFinish() {
		super.onFinish();
		if (!bloodPressureActivity.isFinishing()) {
			JdLog.logAndPersist(bloodPressureActivity.className, "完成=");
			JDBaseFragmentActivty.hideLoading(bloodPressureActivity.activity);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!bloodPressureActivity.isFinishing()) {
			JdLog.logAndPersist(bloodPressureActivity.className, "开始");
			JDBaseFragmentActivty.showLoading(bloodPressureActivity.activity);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		if (!bloodPressureActivity.isFinishing()) {
			JdLog.logAndPersist(bloodPressureActivity.className, response);
			// handleApiResult must accept the body before anything is parsed; the closing success
			// log still runs when it rejects the body.
			if (ApiResponseHandler.handleApiResult(bloodPressureActivity.activity, response))
				try {
					String str = new JSONObject(response).getString("result");
					// The Type from HealthDeviceListToken tells Gson the element type of the list,
					// so each entry becomes a HealthDeviceModel.
					List<HealthDeviceModel> localList = new Gson().fromJson(str, new HealthDeviceListToken(this).getType());
					if ((localList != null) && (localList.size() > 0)) {
						bloodPressureActivity.deviceAdapter.setList(localList);
						bloodPressureActivity.deviceAdapter.notifyDataSetChanged();
						// select the previously chosen device, or the first one if it is gone
						int i = 0;
						// Linear search by deviceId. For example, with ids [a, b, c] and the
						// activity's deviceId b, the loop stops at i = 1. An unknown deviceId runs
						// past the end, and i is reset to 0.
						while (true) {
							if (i >= localList.size()) {
								i = 0;
								break;
							}
							String strDeviceId = ((HealthDeviceModel) localList.get(i)).deviceId;
							if ((!TextUtils.isEmpty(strDeviceId)) && (strDeviceId.equals(bloodPressureActivity.deviceId))) {
								break;
							}
							++i;
						}
						bloodPressureActivity.deviceGallery.setSelection(i);
					} else {
						bloodPressureActivity.switchFragment("");
						bloodPressureActivity.findViewById(R.id.none_device).setVisibility(View.VISIBLE);
					}
				} catch (JSONException localJSONException) {
					localJSONException.printStackTrace();
				}
			JdLog.logAndPersist(ApiUrls.listUserHealthDeviceUrl, "成功" + response);
		}
	}
}

package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.adapter.ProblemDevAdapter;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ProblemDevItem;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fills the problem device list from the user's devices; with none, the empty view shows.
 */
class DevicesCallback extends TextResponseHandler {
	final SelectProblemDevActivity activity;
	final boolean showLoading;

	DevicesCallback(SelectProblemDevActivity activity, boolean showLoading) {
		this.activity = activity;
		this.showLoading = showLoading;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (showLoading)
			JDBaseActivity.showLoading(activity);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		JDBaseActivity.hideLoading(activity);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		activity.problemDevItems = new ArrayList<ProblemDevItem>();
		try {
			if (ApiResponseHandler.isApiSuccess(activity, responseString)) {
				// the devices come in groups, each with its devices in "list"
				JSONArray groups = new JSONObject(responseString).optJSONArray("result");
				for (int g = 0; groups != null && g < groups.length(); g++) {
				JSONArray devices = groups.getJSONObject(g).optJSONArray("list");
				for (int i = 0; devices != null && i < devices.length(); i++) {
					JSONObject device = devices.getJSONObject(i);
					String name = device.optString("device_name");
					if (TextUtils.isEmpty(name))
						name = device.optString("product_name");
					String image = device.optString("p_img_url", null);
					activity.problemDevItems.add(new ProblemDevItem(name, TextUtils.isEmpty(image) ? null : image));
				}
				}
			}
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
		boolean empty = activity.problemDevItems.isEmpty();
		activity.scrollView.setVisibility(empty ? View.GONE : View.VISIBLE);
		activity.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
		activity.problemDevAdapter = new ProblemDevAdapter(activity, activity.problemDevItems);
		activity.problemDevList.setAdapter(activity.problemDevAdapter);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		activity.scrollView.setVisibility(View.GONE);
		activity.emptyLayout.setVisibility(View.VISIBLE);
	}
}

/*
 * Drives one content request for the more-info screen. onStart shows the loading indicator and
 * hides the footer, onSuccess renders the returned HTML in the activity's web view, and onFinish
 * hides the indicator. The footer comes back only when HealthMoreInfoWebViewClient sees a page
 * finish, so a response with no content leaves it hidden. Every callback except onFailure checks
 * isFinishing first, so the views of a closing screen are left alone.
 */
package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class HealthMoreInfoResponseHandler extends TextResponseHandler {
	final HealthMoreInfoActivity activity;

	HealthMoreInfoResponseHandler(HealthMoreInfoActivity healthMoreInfoActivity) {
		this.activity = healthMoreInfoActivity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		JdLog.logAndPersist(activity.className, responseString + "");
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.className, "");
			JDBaseFragmentActivty.hideLoading(activity.activity);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.className, "");
			JDBaseFragmentActivty.showLoading(activity.activity);
			activity.footLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.className, responseString);
			if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
				try {
					// optJSONObject yields null when "result" is missing; the NullPointerException
					// that follows lands in the catch below, and nothing is loaded.
					String result = new JSONObject(responseString).optJSONObject("result").optString("content");
					if (!TextUtils.isEmpty(result)) {
						activity.webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			JdLog.logAndPersist(activity.className, responseString + "");
		}
	}
	
}

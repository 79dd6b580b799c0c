/*
 * Fetches shareable HTML for the share screen and loads it into the activity's web view. The
 * loading indicator shown in onStart is hidden here only on failure, API rejection, empty content
 * or a parse error. After a successful load the indicator stays up until HealthShareWebViewClient
 * hides it when the page finishes and then schedules the share dialog. That is why onFinish only
 * logs.
 */
package com.jd.smart.activity;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class HealthShareResponseHandler extends TextResponseHandler {
	final HealthShareActivity activity;

	HealthShareResponseHandler(HealthShareActivity healthShareActivity) {
		this.activity = healthShareActivity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		JdLog.logAndPersist(activity.className, responseString + "");
		JDBaseFragmentActivty.hideLoading(activity.activity);
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.className, "");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.className, "");
			JDBaseFragmentActivty.showLoading(activity.activity);
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.className, responseString);
			if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
				try {
					String result = new JSONObject(responseString).optJSONObject("result").optString("content");
					if (!activity.isNullOrEmpty(result)) {
						activity.webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
					} else {
						// No page will be loaded, so nothing else would hide the indicator; it is
						// hidden here.
						JDBaseFragmentActivty.hideLoading(activity.activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A missing "result" object or bad JSON ends here, and the indicator must be
					// hidden for the same reason as above.
					JDBaseFragmentActivty.hideLoading(activity.activity);
				}
			} else {
				JDBaseFragmentActivty.hideLoading(activity.activity);
			}
			JdLog.logAndPersist(activity.className, responseString + "");
		}
	}
	
}

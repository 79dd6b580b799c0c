package com.jd.smart.activity;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * Reply to binding the push registration id: when it did not succeed, the main screen sends it
 * again after the next device list load.
 */
class PushRegidResponseHandler extends TextResponseHandler {
	final MainFragmentActivity activity;

	PushRegidResponseHandler(MainFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (!ApiResponseHandler.isApiSuccess(activity, responseString)) {
			activity.pushIdReported = false;
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		JdLog.logThrowable(throwable);
		activity.pushIdReported = false;
	}
}

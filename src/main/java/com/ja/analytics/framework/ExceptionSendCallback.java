/*
 * Response callback for exception uploads that logs the URL when a post starts and ignores
 * results. On error it logs the URL and reports the failure through StatusTracker's
 * onExceptionSendFailed. Its log calls use ExceptionLogSender's static TAG.
 */
package com.ja.analytics.framework;

import com.ja.analytics.net.ResponseCallback;
import com.ja.analytics.status.StatusTracker;
import com.ja.analytics.util.Logger2;

import org.json.JSONObject;

class ExceptionSendCallback implements ResponseCallback {

	final ExceptionLogSender owner;

	ExceptionSendCallback(ExceptionLogSender owner) {

		this.owner = owner;
	}

	@Override
	public void onStart(String url, JSONObject result) throws Exception {
		Logger2.debug(ExceptionLogSender.TAG,
				"sendData onStart result : " + url);
	}

	@Override
	public void onResult(JSONObject js) throws Exception {

	}

	@Override
	public void onError(String url, JSONObject result) throws Exception {
		Logger2.debug(ExceptionLogSender.TAG,
				"sendData onError url : " + url);

		StatusTracker.getInstance().onExceptionSendFailed();
	}
}

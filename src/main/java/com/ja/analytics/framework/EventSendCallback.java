/*
 * Response callback for event uploads that ignores the start and result notices and reacts only to
 * a failed send, by calling EventDataBuilder's onEventSendFailed.
 */
package com.ja.analytics.framework;

import com.ja.analytics.data.EventDataBuilder;
import com.ja.analytics.net.ResponseCallback;

import org.json.JSONObject;

class EventSendCallback implements ResponseCallback {

	final EventLogSender owner;

	EventSendCallback(EventLogSender owner) {

		this.owner = owner;
	}

	@Override
	public void onStart(String str, JSONObject result) throws Exception {

	}

	@Override
	public void onResult(JSONObject js) throws Exception {

	}

	@Override
	public void onError(String str, JSONObject result) throws Exception {

		EventDataBuilder.getInstance().onEventSendFailed();

	}
}

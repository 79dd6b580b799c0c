package com.jd.smart.fragment;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The message centre's unread counts: any unread message lights the message dot, and unread
 * device alarms (rows of type 1) show the reminder bar with their number.
 */
class UnreadMessageResponseHandler extends TextResponseHandler {
	final TabMainFragment fragment;

	UnreadMessageResponseHandler(TabMainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		int unread = 0;
		int alarms = 0;
		try {
			JSONObject result = new JSONObject(response).optJSONObject("result");
			JSONArray list = result == null ? null : result.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject row = list.getJSONObject(i);
				unread += row.optInt("unread");
				if (row.optInt("type") == 1) {
					alarms += row.optInt("unread");
				}
			}
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
		if (fragment.homeCardsController != null) {
			fragment.homeCardsController.setMsgDotVisible(unread > 0);
			fragment.homeCardsController.setMsgCount(alarms);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
	}
}

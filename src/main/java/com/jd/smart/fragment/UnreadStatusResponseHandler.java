package com.jd.smart.fragment;

import android.view.View;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Me tab's message dot: shown while any message row (checkNewMsgV2 result.list) has unread
 * messages.
 */
class UnreadStatusResponseHandler extends TextResponseHandler {
	final TabMeFrgment fragment;

	UnreadStatusResponseHandler(TabMeFrgment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		int unread = 0;
		try {
			JSONObject result = new JSONObject(responseString).optJSONObject("result");
			JSONArray list = result == null ? null : result.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++)
				unread += list.getJSONObject(i).optInt("unread");
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
		fragment.pointView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	}
}

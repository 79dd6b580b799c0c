/*
 * Reads the task-list response for TimerAddActivity and passes each parsed TimerAO to bindTimer,
 * one item at a time, recording each item's server_time on the activity along the way. Unlike the
 * task-list page, it has no empty state or retry view, and failures are only logged. Parse errors
 * are caught per item, so a malformed item is skipped while the rest are still bound.
 */
package com.jd.smart.activity.timer;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.TimerAO;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TimerListLoadHandler extends TextResponseHandler {
	final TimerAddActivity activity;

	TimerListLoadHandler(TimerAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		JdLog.logAndPersist(activity.pageName, "失败=" + responseString);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.pageName, "完成=");
			JDBaseActivity.hideLoading(activity.activity);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.pageName, "开始");
			JDBaseActivity.showLoading(activity.activity);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (activity.isFinishing()) {
			return;
		}

		JdLog.logAndPersist(activity.pageName, responseString);
		if (ApiResponseHandler.handleApiResult(activity, responseString)) {
			try {
				JSONObject job = new JSONObject(responseString);
				// responseString is reused to hold the result field, which is itself a JSON array
				// in string form.
				responseString = job.getString("result");
				JSONArray ja = new JSONArray(responseString);
				for (int i = 0; i < ja.length(); i++) {
					try {
					JSONObject json = new JSONObject(ja.get(i).toString());
					// Overwritten for each item, so after the loop it holds the last item's value,
					// even when that item is later skipped.
					activity.serverTime = json.optString("server_time");
					TimerAO timer = new TimerAO();
					// Unlike TaskListLoadHandler, no task_status is read here.
					timer.setTime(json.getString("next_excute_time"));
					timer.setRepeat(json.getString("task_time_express"));
					timer.setAlarm(json.getString("next_left_minutes"));
					timer.setId(json.getString("task_id"));
					if (!json.isNull("task_express")) {
						JSONArray task_express = new JSONArray(json.getString("task_express"));
						for (int j = 0; j < task_express.length(); j++) {
							JSONObject task_expressJson = new JSONObject(task_express.get(j).toString());
							// Only the entry for this activity's feedId supplies an action; a
							// later matching entry replaces an earlier one.
							if (task_expressJson.getString("feed_id").equals(activity.feedId)) {
								if (!task_expressJson.isNull("stream")
										&& task_expressJson.getJSONArray("stream").length() > 0) {
									JSONObject streamJson = new JSONObject(task_expressJson
											.getJSONArray("stream").get(0).toString());
									// getString throws when the stream id key is missing, which
									// skips this item only.
									timer.setAction(streamJson.getString(activity.streamTask.getStream_id()));
								}
							}
						}
					}
					// Reached only when the item has parsed fully, so a skipped item is never
					// bound.
					activity.bindTimer(timer);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

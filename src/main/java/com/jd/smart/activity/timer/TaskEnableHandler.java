/*
 * Handles the response to re-enabling a task on the task list page, with loading shown while the
 * request runs. An accepted response shows a short toast, but only when its result field also
 * parses as a JSON object. The list is then reloaded with loadTasks(true) on every success
 * callback. Failures are only logged.
 */
package com.jd.smart.activity.timer;

import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TaskEnableHandler extends TextResponseHandler {
	final TaskListActivity activity;

	TaskEnableHandler(TaskListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		JdLog.logAndPersist("TaskListActivity", "失败=" + responseString);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		JDBaseFragmentActivty.hideLoading(activity.activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		JDBaseFragmentActivty.showLoading(activity.activity);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JdLog.logAndPersist("TaskListActivity", responseString);
		if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
			try {
				JSONObject job = new JSONObject(responseString);
				String result = job.getString("result");
				// the toast is only shown when the result parses as a JSON object
				new JSONObject(result);
				Toast.makeText(activity.activity, "重新启用任务成功", Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Outside the if, so the reload runs even when handleApiResult rejects the response or
		// parsing fails.
		activity.loadTasks(true);
		JdLog.logAndPersist("TaskListActivity", "成功" + responseString);
	}
}

package com.jd.smart.activity.timer;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.TimerAO;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * Switches a task's state between "0" and "1" once the server accepts the request.
 */
class TaskToggleHandler extends TextResponseHandler {
	final TaskListActivity activity;
	final TimerAO timer;

	TaskToggleHandler(TaskListActivity activity, TimerAO timer) {
		this.activity = activity;
		this.timer = timer;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		JdLog.logAndPersist("ZED", "失败=" + responseString);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		JdLog.logAndPersist("ZED", "完成=");
		JDBaseFragmentActivty.hideLoading(activity.activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		JDBaseFragmentActivty.showLoading(activity.activity);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JdLog.logAndPersist("ZED", responseString);
		if (ApiResponseHandler.handleApiResult(activity, responseString)) {
			// Any state other than "0" becomes "0", so the flip happens locally without rereading
			// from the server; by its id, as a refresh meanwhile has put a new entry for it.
			String state = "0".equals(timer.getState()) ? "1" : "0";
			for (TimerAO task : activity.tasks) {
				if (timer.getId().equals(task.getId())) {
					task.setState(state);
				}
			}
			activity.taskAdapter.notifyDataSetChanged();
		}
	}
}

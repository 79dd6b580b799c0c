/*
 * Handles the response to updating an existing timer from TimerAddActivity, logging each stage
 * under the page name and showing loading while the request runs. An accepted result shows a toast
 * and finishes the activity. A rejected result or a failure leaves the page open, and failures are
 * only logged.
 */
package com.jd.smart.activity.timer;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class TimerUpdateHandler extends TextResponseHandler {
	final TimerAddActivity activity;

	TimerUpdateHandler(TimerAddActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		JdLog.logAndPersist(activity.pageName, "失败=" + responseString);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Skipped for a page that is already finishing, matching the check in onStart.
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.pageName, "完成=");
			JDBaseActivity.hideLoading(activity.activity);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!activity.isFinishing()) {
			JdLog.logAndPersist(activity.pageName, "修改定时开始");
			JDBaseActivity.showLoading(activity.activity);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// A response that arrives for a closing page is ignored, so no toast is shown and finish
		// is not called again.
		if (activity.isFinishing()) {
			return;
		}

		JdLog.logAndPersist(activity.pageName, "成功=" + responseString);
		if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
			JDBaseActivity.showToast("更新定时任务成功");
			activity.finish();
		}
	}
}

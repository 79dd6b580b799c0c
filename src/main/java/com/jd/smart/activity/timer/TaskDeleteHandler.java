/*
 * Handles the response to deleting one timer task on a TaskListActivity, showing the loading
 * indicator from start to finish. On an accepted result it drops every entry that has the deleted
 * task's id from the activity's shared tasks list and refreshes the adapter. If the list is then
 * empty, it clicks the cancel button and switches the page to the same empty state that
 * TaskListLoadHandler builds. Failures are only logged, and the list is left as it was.
 */
package com.jd.smart.activity.timer;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.TimerAO;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class TaskDeleteHandler extends TextResponseHandler {
	final TaskListActivity activity;
	final TimerAO timer;

	TaskDeleteHandler(TaskListActivity activity, TimerAO timer) {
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
		JdLog.logAndPersist("ZED", "删除定时任务开始");
		JDBaseFragmentActivty.showLoading(activity.activity);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JdLog.logAndPersist("ZED", responseString);
		// handleApiResult decides whether the server accepted the call, and the local list changes
		// only in that case.
		if (ApiResponseHandler.handleApiResult(activity, responseString)) {
			JdLog.logAndPersist("", "成功" + responseString);
			// Removed by its id: a refresh meanwhile has put a new entry for it in activity.tasks.
			for (int i = activity.tasks.size() - 1; i >= 0; i--) {
				if (timer.getId().equals(activity.tasks.get(i).getId())) {
					activity.tasks.remove(i);
				}
			}
			activity.taskAdapter.notifyDataSetChanged();

			if (activity.tasks.isEmpty()) {
				// The cancel button is clicked before the views below are set, so the visibility
				// changes made here are the ones left in place.
				activity.cancelButton.performClick();

				activity.emptyView.setVisibility(View.VISIBLE);
				activity.listView.setVisibility(View.GONE);
				activity.addButton.setVisibility(View.VISIBLE);
				activity.deleteButton.setVisibility(View.GONE);
				activity.findViewById(R.id.tv_notask).setVisibility(View.VISIBLE);

				TextView tv_add = (TextView) activity.findViewById(R.id.tv_add);
				tv_add.setTag(null);
				// LinkMovementMethod is what lets a clickable span inside the text receive taps.
				tv_add.setMovementMethod(LinkMovementMethod.getInstance());
				SpannableString spanStr = new SpannableString("赶紧添加一个吧");
				// The span runs from index 2 up to, but not including, index 6: four of the
				// prompt's seven characters.
				spanStr.setSpan(activity.new RetrySpan(), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_add.setText(spanStr);
			}
		}
	}
}

package com.jd.smart.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Picking a device returns its name to the feedback page (result 201, content_feedback).
 */
class ProblemDevItemClickListener implements AdapterView.OnItemClickListener {
	final SelectProblemDevActivity activity;

	ProblemDevItemClickListener(SelectProblemDevActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("content_feedback", activity.problemDevItems.get(position).getProblem_dev_name());
		activity.setResult(201, intent);
		activity.finish();
	}
}

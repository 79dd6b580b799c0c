/*
 * Parses the task-list response into TimerAO entries in the activity's shared tasks list, which
 * the delete handler later searches by id. It also sets the page views for either the loaded state
 * or the empty state. The loading indicator appears only when the caller asks for progress, and a
 * transport failure goes to showRetryView. Entries are replaced rather than appended, because the
 * list is cleared just before it is rebuilt.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TaskListLoadHandler extends TextResponseHandler {
	final TaskListActivity activity;
	/**
	 * Chosen per request, so a silent refresh can skip both showLoading and hideLoading.
	 */
	final boolean showProgress;

	TaskListLoadHandler(TaskListActivity activity, boolean showProgress) {
		this.activity = activity;
		this.showProgress = showProgress;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// Any transport failure leaves the page through showRetryView instead of showing an error.
		activity.showRetryView();
	}

	@Override
	public void onFinish() {
		super.onFinish();
		if (showProgress) {
			JDBaseFragmentActivty.hideLoading(activity.activity);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (showProgress) {
			JDBaseFragmentActivty.showLoading(activity.activity);
		}
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JdLog.logAndPersist("TaskListActivity", responseString);
		// A response that arrives after the page has started finishing is dropped before any view
		// or list is touched.
		if (activity.isFinishing()) {
			return;
		}

		if (ApiResponseHandler.handleApiResult(activity, responseString)) {
			try {
				JSONObject job = new JSONObject(responseString);
				String result = job.getString("result");
				JSONArray ja = new JSONArray(result);
				// Cleared only after the result parses as an array, so a body without a result
				// array keeps the previous entries.
				activity.tasks.clear();

				if (ja.length() > 0) {
					activity.emptyView.setVisibility(View.GONE);
					activity.listView.setVisibility(View.VISIBLE);
					// While deleting, only the cancel button shows, as the delete button left it.
					if (!activity.taskAdapter.isEditMode()) {
						activity.addButton.setVisibility(View.VISIBLE);
						activity.deleteButton.setVisibility(View.VISIBLE);
					}

					for (int i = 0; i < ja.length(); i++) {
						JSONObject json = new JSONObject(ja.get(i).toString());
						TimerAO timer = new TimerAO();
						// getString throws if any of these five keys is missing, which stops the
						// loop and leaves only the items parsed so far in the list.
						timer.setTime(json.getString("next_excute_time"));
						timer.setRepeat(json.getString("task_time_express"));
						timer.setAlarm(json.getString("next_left_minutes"));
						timer.setId(json.getString("task_id"));
						timer.setState(json.getString("task_status"));

						// task_express is itself a JSON array held as a string; only its entry
						// whose feed_id equals the activity's feedId contributes an action.
						if (!json.isNull("task_express")) {
							JSONArray array = new JSONArray(json.getString("task_express"));
							for (int j = 0; j < array.length(); j++) {
								JSONObject stream = new JSONObject(array.get(j).toString());
								if (stream.getString("feed_id").equals(activity.feedId)) {
									if (!stream.isNull("stream") && stream.getJSONArray("stream").length() > 0) {
										JSONObject streamJson = new JSONObject(stream
												.getJSONArray("stream").get(0).toString());
										// Only the first stream element is read. optString gives
										// an empty string when the stream id key is absent, where
										// TimerListLoadHandler uses getString. If several entries
										// match the feed, the last one's action wins.
										timer.setAction(streamJson.optString(activity.streamAO.getStream_id()));
									}

								}
							}
						}
						activity.tasks.add(timer);
					}

				}
				else {
					activity.emptyView.setVisibility(View.VISIBLE);
					activity.listView.setVisibility(View.GONE);
					activity.addButton.setVisibility(View.VISIBLE);
					activity.deleteButton.setVisibility(View.GONE);
					activity.findViewById(R.id.tv_notask).setVisibility(View.VISIBLE);

					TextView tv_add = (TextView) activity.findViewById(R.id.tv_add);
					tv_add.setTag(null);
					tv_add.setMovementMethod(LinkMovementMethod.getInstance());
					SpannableString spanStr = new SpannableString("赶紧添加一个吧");
					spanStr.setSpan(activity.new RetrySpan(), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_add.setText(spanStr);
				}

				// Any JSONException above skips this call, so the adapter is not told about a list
				// that was cleared or only partly filled.
				activity.taskAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
			}
		}
		JdLog.logAndPersist("", "成功" + responseString);
	}
}

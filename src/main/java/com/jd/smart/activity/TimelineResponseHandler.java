/*
 * Receives one page of health timeline data, merges it into the activity's date-grouped list and
 * hands the whole list to the adapter as sections. onStart turns the refresh indicator on.
 * onFinish runs whatever the outcome: it hides the progress and load-more views, clears the
 * activity's loading flag and stops refreshing. An empty page removes the list footer and tells
 * the user there is no more data.
 */
package com.jd.smart.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.TimelineModel;
import com.jd.smart.model.health.timeline.Timeline;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.TimelineParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class TimelineResponseHandler extends TextResponseHandler {
	final HealthTimelineActivity activity;

	TimelineResponseHandler(HealthTimelineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.v("", "获取失败了亲");
		Toast.makeText(this.activity, "", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		this.activity.progressBar.setVisibility(View.GONE);
		this.activity.loadMoreText.setVisibility(View.GONE);
		this.activity.loading = false;
		this.activity.loadMoreText.setText("");
		this.activity.refreshLayout.setRefreshing(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		this.activity.refreshLayout.setRefreshing(true);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		JdLog.logAndPersist("getData1", responseString);
		this.activity.progressBar.setVisibility(View.GONE);
		boolean api = ApiResponseHandler.handleApiResult(this.activity, responseString);
		try {
			if (api) {
				JSONObject obj = new JSONObject(responseString);
				ArrayList<TimelineModel> timelineModels = TimelineParser.groupByDate(TimelineParser.parseTimelines(obj.getString("result")));
				if (timelineModels == null || timelineModels.size() == 0) {
					this.activity.listView.removeFooterView(this.activity.footerView);
					Toast.makeText(this.activity, "没有更多数据", Toast.LENGTH_SHORT).show();
				} else {
					if (this.activity.timelines == null) {
						this.activity.timelines = timelineModels;
					} else {
						TimelineModel tempHeader = this.activity.timelines.get(this.activity.timelines.size() - 1);
						List<Timeline> tempTimeline = tempHeader.getTimeline();
						// Formats the first new entry's timestamp with the activity's date format
						// and keeps the text before the first "T"; that text is compared with the
						// last loaded group's date.
						String[] strings = this.activity.dateFormat.format(DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", timelineModels.get(0).getTimeline().get(0).getTimstamp())).split("T");
						// 与已有最后一天为同一天时，合并到该天的时间线并去掉重复的第一条
						if (this.activity.timelines.get(this.activity.timelines.size() - 1).getDate().equals(strings[0])) {
							// Consecutive pages can overlap by one entry. If the last loaded item
							// and the first new item share a timestamp, the new copy is dropped.
							// For example, a loaded day D ending at t, plus a new page whose day D
							// holds t and u, gives day D ending t, u.
							if (tempTimeline.get(tempTimeline.size() - 1).getTimstamp().equals(timelineModels.get(0).getTimeline().get(0).getTimstamp())) {
								timelineModels.get(0).getTimeline().remove(0);
							}
							tempTimeline.addAll(timelineModels.get(0).getTimeline());
							// The first new group has already been merged into the last loaded
							// one, so it must not be appended again as its own section.
							timelineModels.remove(0);
						}
						this.activity.timelines.addAll(timelineModels);
					}
					this.activity.adapter.setSections(this.activity.timelines);
				}
			}
		} catch (Exception e) {
			// Parse or index errors, such as an empty last group, end here; any merge done before
			// the error stays in the list.
			e.printStackTrace();
		}
	}
	
}

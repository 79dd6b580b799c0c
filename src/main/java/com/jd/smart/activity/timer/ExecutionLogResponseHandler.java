/*
 * Handles the reply to an execution-log request by showing the activity's loading indicator while
 * it runs and hiding it when it ends. On success it parses the "result" field as a JSON array,
 * turns each entry into a TimerTaskLog built with the activity's streamAO, and hands the list to
 * groupLogs. It then refreshes the adapter and shows the list in place of the empty view.
 */
package com.jd.smart.activity.timer;

import android.view.View;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.TimerTaskLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ExecutionLogResponseHandler extends TextResponseHandler {
    final ExecutionLogActivity activity;

    ExecutionLogResponseHandler(ExecutionLogActivity executionLogActivity) {
        this.activity = executionLogActivity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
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
    public void onSuccess(int statusCode, Header[] headers,
                          String responseString) {
        JdLog.logAndPersist("ExecutionLogActivity", "responseString == " + responseString);
        try {
            // Skips all UI work once the activity is finishing, because its views are on their way
            // out.
            if (!(activity.isFinishing())) {
                // handleApiResult decides whether the reply counts as accepted; only an accepted
                // reply is parsed.
                if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
                    JSONObject root = new JSONObject(responseString);
                    String results = root.optString("result");
                    // "result" holds the array as a string, so it is parsed a second time; a
                    // missing field gives "" from optString, and parsing "" throws into the catch
                    // below.
                    JSONArray array = new JSONArray(results);
                    // An empty array changes nothing, so whatever the list and empty view showed
                    // before stays on screen.
                    if (array.length() > 0) {
                        ArrayList<TimerTaskLog> logs = new ArrayList<TimerTaskLog>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            TimerTaskLog log = TimerTaskLog.optFromJsonObject(object, activity.streamAO);
                            logs.add(log);
                        }
                        // groupLogs gets the whole parsed list before the adapter is notified, so
                        // the redraw sees the grouped data.
                        activity.groupLogs(logs);
                        activity.logAdapter.notifyDataSetChanged();
                        activity.listView.setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.empty_view).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON failure is only printed; the screen keeps its previous state and the user
            // gets no message.
            e.printStackTrace();
        }
    }
}

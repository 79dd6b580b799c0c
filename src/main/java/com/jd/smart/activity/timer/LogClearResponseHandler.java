/*
 * Handles the reply to a log-clearing request, showing the loading indicator while it runs. On an
 * accepted reply it confirms with a toast, empties the activity's in-memory log list and swaps the
 * list view for the empty view.
 */
package com.jd.smart.activity.timer;

import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class LogClearResponseHandler extends TextResponseHandler {
    final ExecutionLogActivity activity;

    LogClearResponseHandler(ExecutionLogActivity executionLogActivity) {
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
        // No UI changes once the activity is finishing.
        if (!(activity.isFinishing())) {
            if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
                Toast.makeText(activity.activity, "日志删除成功", Toast.LENGTH_SHORT).show();
                // This is the list the adapter displays, so it is emptied before
                // notifyDataSetChanged to make the redraw show no rows.
                activity.logs.clear();
                activity.logAdapter.notifyDataSetChanged();
                activity.listView.setVisibility(View.GONE);
                activity.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }
        }
    }
}

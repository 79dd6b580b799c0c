package com.jd.smart.activity.adddevice;

import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ScanHistory;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the text response of the scan-history request for ScanHistoryActivity. onStart shows the
 * loading indicator and onFinish hides it. onSuccess logs the body and lets ApiResponseHandler
 * judge the result. A non-empty "result" array is parsed into ScanHistory entries, which are added
 * to the activity's list before its adapter is notified. A null or empty result shows the
 * empty-history layout and hides the list.
 */
class ScanHistoryHandler extends TextResponseHandler {

    final ScanHistoryActivity activity;

    ScanHistoryHandler(ScanHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        Toast.makeText(activity.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity.activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("ScanHistoryActivity", responseString);
        // Parsing happens only when handleApiResult accepts the response; otherwise both views are
        // left as they were.
        if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
            try {
                if (new JSONObject(responseString).isNull("result")) {
                    activity.scanHistoryLayout.setVisibility(View.VISIBLE);
                    activity.listView.setVisibility(View.GONE);
                } else {
                    JSONArray jsonArray = new JSONObject(responseString).optJSONArray("result");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ScanHistory history = ScanHistory.parserHistory(jsonArray.optJSONObject(i));
                            // Entries are appended to whatever the activity's list already holds;
                            // this handler never clears it.
                            activity.scanHistories.add(history);
                        }
                        activity.adapter.notifyDataSetChanged();
                    } else {
                        activity.scanHistoryLayout.setVisibility(View.VISIBLE);
                        activity.listView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // A malformed body is only logged, so the visibility of the list and the empty
                // layout stays unchanged.
                JdLog.logThrowable(e);
            }
        }
    }
}

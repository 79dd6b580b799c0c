/*
 * Handles each page of the usage record request. The first successful page becomes the activity's
 * records list, and later pages are appended to it; the adapter then receives the whole list
 * again. A page with no entries adds only a toast. Loading is shown on start and hidden on finish.
 * The empty layout replaces the list whenever no records are held, after a failure or a success.
 */
package com.jd.smart.activity;

import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.URModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UsageRecordResponseHandler extends TextResponseHandler {
    final UsageRecordUI activity;

    UsageRecordResponseHandler(UsageRecordUI activity) {
        this.activity = activity;
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
        // A failure on a later page leaves the rows already loaded on screen; only when nothing
        // was loaded does the empty layout replace the list.
        if (this.activity.records == null || this.activity.records.isEmpty()) {
            this.activity.emptyLayout.setVisibility(View.VISIBLE);
            this.activity.listView.setVisibility(View.GONE);
        }
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(this.activity);
        // Ends a pull also when its page failed, so the next pull asks for it again.
        this.activity.listView.onRefreshComplete();
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(this.activity);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        boolean isSuccess = ApiResponseHandler.isApiSuccess(this.activity, responseString);
        try {
            if (isSuccess) {
                JSONObject jObj = new JSONObject(responseString);
                String resultStr = jObj.getString("result");
                // gson and listType come from the activity. A missing "result" key throws
                // JSONException, which is caught below and leaves the list unchanged.
                List<URModel> result = (List) this.activity.gson.fromJson(resultStr, (Type) this.activity.listType);
                // The first page adopts Gson's list as the records list itself, so later addAll
                // calls grow that same list.
                if (this.activity.records == null) {
                    this.activity.records = result;
                } else {
                    // Example: with 20 records held, an empty page gives the toast and still 20
                    // rows; a null page is skipped without a toast.
                    if (result != null && result.isEmpty()) {
                        Toast.makeText(this.activity, "\u6570\u636e\u5df2\u52a0\u8f7d\u5b8c\u6bd5", Toast.LENGTH_SHORT).show();
                    }
                    if (result != null) {
                        this.activity.records.addAll(result);
                    }
                }
                if (this.activity.records == null || this.activity.records.size() == 0) {
                    this.activity.emptyLayout.setVisibility(View.VISIBLE);
                    this.activity.listView.setVisibility(View.GONE);
                    return;
                }
                this.activity.emptyLayout.setVisibility(View.GONE);
                this.activity.listView.setVisibility(View.VISIBLE);
                this.activity.adapter.setList(this.activity.records);
                this.activity.adapter.notifyDataSetChanged();
                // Ends the pull as soon as the list is updated; onFinish ends it again for every
                // outcome.
                this.activity.listView.onRefreshComplete();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

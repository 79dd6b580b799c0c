/*
 * Loads scene records page by page for SceneRecordUI. Each accepted non-empty page is added to
 * activity.records and advances pageIndex; an empty page means no more data, so the load-more view
 * is hidden. After each response the empty view or the list is shown, depending on whether any
 * records have been collected.
 */
package com.jd.smart.activity.scene;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.activity.scene.util.SceneRecordModel;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SceneRecordHandler extends TextResponseHandler {
    final SceneRecordUI activity;

    SceneRecordHandler(SceneRecordUI ui) {
        this.activity = ui;
    }

    public void onFinish() {
        JDBaseActivity.hideLoading(this.activity);
        super.onFinish();
    }

    public void onStart() {
        JDBaseActivity.showLoading(this.activity);
        super.onStart();
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        if (ApiResponseHandler.handleApiResult(this.activity, responseString)) {
            try {
                List<SceneRecordModel> records = (List) new Gson().fromJson(new JSONObject(responseString).getString("result"), new SceneRecordTypeToken(this).getType());
                // A null "result" makes records null, which is treated like an empty page.
                if (records != null && records.size() > 0) {
                    // activity.records must be non-null before the first response; the first
                    // non-empty page replaces it, and later pages are appended, e.g. 10 held plus
                    // 10 received gives 20.
                    if (this.activity.records.isEmpty()) {
                        this.activity.records = records;
                    } else {
                        this.activity.records.addAll(records);
                    }
                    // pageIndex grows only when a page brought records, so an empty or failed page
                    // does not skip ahead.
                    this.activity.pageIndex++;
                    this.activity.adapter.setList(this.activity.records);
                    this.activity.adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this.activity, "已全部加载完成", Toast.LENGTH_SHORT).show();
                    this.activity.loadMoreView.setVisibility(View.GONE);
                }
                // This check runs after both branches, so an empty first page shows the empty
                // view, while an empty later page keeps the list.
                if (this.activity.records.isEmpty()) {
                    this.activity.emptyView.setVisibility(View.VISIBLE);
                    this.activity.listView.setVisibility(View.GONE);
                    return;
                }
                this.activity.emptyView.setVisibility(View.GONE);
                this.activity.listView.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
        // A failed request only chooses the empty view's visibility; pageIndex and the list stay
        // as they were.
        if (this.activity.records.isEmpty()) {
            this.activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.activity.emptyView.setVisibility(View.GONE);
        }
    }
}

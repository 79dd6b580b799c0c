/*
 * Loads the items of one scene record for SceneRecordDetailUI: an accepted response is read as
 * result, then items, deserialized through SceneRecordDetailTypeToken and shown in the adapter.
 * Transport failures are only logged.
 */
package com.jd.smart.activity.scene;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SceneRecordDetailHandler extends TextResponseHandler {
    final SceneRecordDetailUI activity;

    SceneRecordDetailHandler(SceneRecordDetailUI ui) {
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
                Type type = new SceneRecordDetailTypeToken(this).getType();
                // items is assigned even when empty or null, but the adapter is refreshed only for
                // a non-empty list, so otherwise it keeps its previous rows.
                this.activity.items = (List) new Gson().fromJson(new JSONObject(new JSONObject(responseString).getString("result")).getString("items"), type);
                if (this.activity.items != null && this.activity.items.size() > 0) {
                    this.activity.adapter.setList(this.activity.items);
                    this.activity.adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // A missing "result" or "items" field ends here with items and the adapter
                // unchanged.
                e.printStackTrace();
            }
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
    }
}

/*
 * Loads the scene list for SceneListUI. An accepted response is deserialized through
 * SceneListTypeToken into SceneListModel items; a non-empty list goes to the adapter and shows the
 * list and add button, while a null or empty one shows the empty view instead. Transport failures
 * are only logged.
 */
package com.jd.smart.activity.scene;

import android.view.View;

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

class SceneListHandler extends TextResponseHandler {
    final SceneListUI activity;

    SceneListHandler(SceneListUI ui) {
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
        // The prompt view is hidden before the result is checked, so it disappears even when
        // handleApiResult rejects the response.
        this.activity.promptView.setVisibility(View.GONE);
        if (ApiResponseHandler.handleApiResult(this.activity, responseString)) {
            try {
                String sceneListJson = new JSONObject(responseString).getString("result");
                Type type = new SceneListTypeToken(this).getType();
                this.activity.sceneList = (List) new Gson().fromJson(sceneListJson, type);
                // On the empty path the adapter is not updated, so it keeps whatever list it held
                // before while its view is hidden.
                if (this.activity.sceneList == null || this.activity.sceneList.size() <= 0) {
                    this.activity.sceneListView.setVisibility(View.GONE);
                    this.activity.emptyView.setVisibility(View.VISIBLE);
                    this.activity.addButton.setVisibility(View.GONE);
                    return;
                }
                this.activity.adapter.setList(this.activity.sceneList);
                this.activity.adapter.notifyDataSetChanged();
                this.activity.emptyView.setVisibility(View.GONE);
                this.activity.sceneListView.setVisibility(View.VISIBLE);
                this.activity.addButton.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
    }
}

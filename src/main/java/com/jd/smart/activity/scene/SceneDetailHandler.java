package com.jd.smart.activity.scene;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.activity.scene.util.SceneDetailModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for getSceneDetail: { name, status, items[] }. It fills both task lists and
 * shows the scene's status on the execute button.
 */
class SceneDetailHandler extends TextResponseHandler {
    final SceneDeviceDetailUI activity;

    SceneDetailHandler(SceneDeviceDetailUI ui) {
        this.activity = ui;
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        if (activity.isFinishing() || !ApiResponseHandler.handleApiResult(activity, responseString)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(new JSONObject(responseString).getString("result"));
            List<SceneDetailModel> items = new Gson().fromJson(result.optString("items", "[]"),
                    new TypeToken<List<SceneDetailModel>>() {}.getType());
            // While editing, the drag list keeps the user's unsaved order.
            if (activity.inDisplayMode) {
                activity.detailModels = items;
                activity.dragAdapter.setList(items);
                activity.dragAdapter.notifyDataSetChanged();
            }
            activity.detailAdapter.setList(items);
            activity.detailAdapter.notifyDataSetChanged();
            if (result.has("name")) {
                activity.bigTitleView.setText(result.getString("name"));
            }
            activity.statusView.setVisibility(View.VISIBLE);
            activity.applyStatus(result.optString("status"), activity.executeButton);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
    }
}

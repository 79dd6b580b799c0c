/*
 * Handles the response for one page of the activity's message list. It shows the loading indicator
 * at the start and hides it at the finish. It parses result.msgs into SMModel objects, which
 * either become the activity's list or are appended to it, and then refreshes the adapter. A
 * failed request, a rejected API result or an empty list shows cpTitle and hides the list. Each of
 * these handled outcomes ends the pull-to-refresh animation.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.pushMsg.SMModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class MsgListResponseHandler extends TextResponseHandler {

    final ConnectionPromptActivity activity;

    MsgListResponseHandler(ConnectionPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        activity.cpTitle.setVisibility(View.VISIBLE);
        activity.listView.setVisibility(View.GONE);
        activity.listView.onRefreshComplete();
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            try {
                JSONObject obj = new JSONObject(responseString);
                // result is read as text and parsed again, then its msgs entry is taken as text
                // and handed to Gson.
                String resultStr = obj.getString("result");
                JSONObject result = new JSONObject(resultStr);
                String msgsStr = result.getString("msgs");

                Type type = new MsgListTypeToken(this).getType();
                Gson gson = new Gson();
                List<SMModel> req = gson.fromJson(msgsStr, type);

                // A null list marks the first load: the parsed page becomes the list and its first
                // message id is marked read. A list cleared by a pull down is not null, so that
                // page is appended and nothing is marked.
                if (activity.models == null) {
                    activity.models = req;
                    if (req.size() > 0) {
                        activity.markMessageRead(req.get(0).getMsg_id());
                    }
                } else {
                    activity.models.addAll(req);
                }
                if (activity.models == null || activity.models.size() == 0) {
                    activity.cpTitle.setVisibility(View.VISIBLE);
                    activity.listView.setVisibility(View.GONE);
                } else {
                    activity.listView.setVisibility(View.VISIBLE);
                }
                activity.adapter.setList(activity.models);
                activity.adapter.notifyDataSetChanged();
                activity.listView.onRefreshComplete();

            } catch (JSONException e) {
                // A malformed body ends the refresh but leaves the title and list visibility
                // unchanged.
                JDBaseActivity.hideLoading(activity);
                activity.listView.onRefreshComplete();
                e.printStackTrace();
            }
        } else {
            activity.cpTitle.setVisibility(View.VISIBLE);
            activity.listView.setVisibility(View.GONE);
            activity.listView.onRefreshComplete();
        }
    }
}

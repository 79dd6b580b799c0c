/*
 * Response callback for the prompt message list on DevicePromptActivity. The body's "result"
 * string is parsed again to reach "msgs", which Gson turns into SMModel objects. The first
 * successful load stores these as activity.messages and marks the first one read by its msg id;
 * later loads append to the list. Then either the list or the empty-state title is shown, and the
 * adapter is given the messages and redrawn. A loading indicator is shown in onStart and hidden in
 * onFinish.
 */
package com.jd.smart.activity.msg_center;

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

class DevicePromptListHandler extends TextResponseHandler {
    final DevicePromptActivity activity;

    DevicePromptListHandler(DevicePromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable e) {
        // 操作失败
        // Failure swaps to the empty-state title only when no messages are shown, and stops the
        // spinner.
        if (activity.messages == null || activity.messages.isEmpty()) {
            activity.titleLayout.setVisibility(View.VISIBLE);
            activity.listView.setVisibility(View.GONE);
        }
        activity.listView.onRefreshComplete();
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        activity.listView.onRefreshComplete();
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int status, Header[] headers, String content) {
        // 获取成功后的处理
        JdLog.logVerbose("onSuccess", content);
        if (ApiResponseHandler.handleApiResult(activity, content)) {
            try {
                String result = new JSONObject(content).getString("result");
                String data = new JSONObject(result).getString("msgs");
                Type type = new DevicePromptListTypeToken(this).getType();
                List<SMModel> msgs = new Gson().fromJson(data, type);
                if (activity.messages == null) {
                    activity.messages = msgs;
                    if (msgs.size() > 0) {
                        activity.markMessagesRead(msgs.get(0).getMsg_id());
                    }
                } else {
                    // A pull-down refresh clears this same list object instead of setting it to
                    // null, so the reload after it arrives here and appends to the emptied list.
                    activity.messages.addAll(msgs);
                }
                if (activity.messages != null && activity.messages.size() != 0) {
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.titleLayout.setVisibility(View.GONE);
                } else {
                    activity.titleLayout.setVisibility(View.VISIBLE);
                    activity.listView.setVisibility(View.GONE);
                }

                // The adapter is updated even when there are no messages, so it drops any rows it
                // still showed.
                activity.adapter.setList(activity.messages);
                activity.adapter.notifyDataSetChanged();
                activity.listView.onRefreshComplete();
            } catch (JSONException e) {
                JDBaseActivity.showLoading(activity);
                e.printStackTrace();
            }
        } else {
            // 错误情况下
            activity.titleLayout.setVisibility(View.VISIBLE);
        }
    }
}

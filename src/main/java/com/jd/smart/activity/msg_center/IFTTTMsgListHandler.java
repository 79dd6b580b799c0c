/*
 * Receives the IFTTT message list and merges it into the screen's messages. The "result" string is
 * parsed again to reach "msgs", which Gson reads into SMModel objects. These become
 * activity.messages on the first load and are appended on later loads. Afterwards the list is
 * shown if any message exists, and otherwise the empty-state title replaces it. If the API refuses
 * the result, the empty state appears only when nothing is shown yet. If the JSON lacks a key, the
 * stack trace is printed and the views are left alone.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;
import android.widget.Toast;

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

class IFTTTMsgListHandler extends TextResponseHandler {
    final IFTTTMsgListUI activity;
    /**
     * When this is false, a later page that comes back empty shows the all-loaded toast; when
     * true, that case stays silent.
     */
    final boolean loadMore;

    IFTTTMsgListHandler(IFTTTMsgListUI activity, boolean loadMore) {
        this.activity = activity;
        this.loadMore = loadMore;
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable e) {
        // 操作失败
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
        JdLog.logVerbose("onSuccess", content);
        if (ApiResponseHandler.handleApiResult(activity, content)) {
            try {
                String result = new JSONObject(content).getString("result");
                String data = new JSONObject(result).getString("msgs");
                Type type = new IFTTTMsgListTypeToken(this).getType();
                List<SMModel> msgs = new Gson().fromJson(data, type);
                // On the first load the page becomes the list, and its first message is marked
                // read by its msg id.
                if (activity.messages == null) {
                    activity.messages = msgs;
                    if (msgs.size() > 0) {
                        activity.markMessagesRead(msgs.get(0).getMsg_id());
                    }
                } else {
                    if (msgs != null && msgs.isEmpty() && !loadMore) {
                        Toast.makeText(activity, "数据已加载完毕", Toast.LENGTH_SHORT)
                                .show();
                    }
                    activity.messages.addAll(msgs);
                }
                if (activity.messages != null && activity.messages.size() != 0) {
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.titleLayout.setVisibility(View.GONE);
                    activity.adapter.setList(activity.messages);
                    activity.adapter.notifyDataSetChanged();
                    activity.listView.onRefreshComplete();
                } else {
                    activity.titleLayout.setVisibility(View.VISIBLE);
                    activity.listView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Rows that are already shown stay on screen when the API refuses a later page.
            if (activity.messages == null || activity.messages.isEmpty()) {
                activity.titleLayout.setVisibility(View.VISIBLE);
                activity.listView.setVisibility(View.GONE);
            }
        }
    }
}

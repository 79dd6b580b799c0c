/*
 * Handles one page of promotion messages for PromotMsgListUI. The reply's result.msgs array is
 * deserialized with PromotMsgListTypeToken. A null lastMsgId marks a first load, which clears the
 * activity's shared messages list; a non-null id appends the page after the items already shown.
 * The merged list then decides whether titleLayout or listView is visible, and it is handed to the
 * adapter. The pull-to-refresh state is completed on failure and again on finish.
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

class PromotMsgListLoadHandler extends TextResponseHandler {
    final PromotMsgListUI activity;
    /**
     * Null means a first load that replaces the list; otherwise the page is appended after
     * existing items.
     */
    final String lastMsgId;

    PromotMsgListLoadHandler(PromotMsgListUI activity, String str) {
        this.activity = activity;
        this.lastMsgId = str;
    }

    @Override
    public void onFailure(int i, Header[] headerArr, String str, Throwable th) {
        // On failure the empty title replaces the list only when nothing is shown yet; loaded
        // items stay visible.
        if (this.activity.messages == null || this.activity.messages.isEmpty()) {
            this.activity.titleLayout.setVisibility(View.VISIBLE);
            this.activity.listView.setVisibility(View.GONE);
        }
        this.activity.listView.onRefreshComplete();
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(this.activity);
        this.activity.listView.onRefreshComplete();
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(this.activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int i, Header[] headerArr, String str) {
        JdLog.logVerbose("onSuccess", str);
        if (ApiResponseHandler.handleApiResult(this.activity, str)) {
            try {
                String string = new JSONObject(str).getString("result");
                String msgsJson = new JSONObject(string).getString("msgs");
                Type type = new PromotMsgListTypeToken(this).getType();
                Gson gson = new Gson();
                List list = (List) gson.fromJson(msgsJson, type);
                // Clearing before a first load keeps a reload from showing old items twice.
                if (this.lastMsgId == null && this.activity.messages != null) {
                    this.activity.messages.clear();
                }
                // When the list is empty the new page becomes the list itself, and the first
                // message's id is passed on to callMarkAsReaded.
                if (this.activity.messages == null || this.activity.messages.isEmpty()) {
                    this.activity.messages = list;
                    if (list.size() > 0) {
                        PromotMsgListUI.callMarkAsReaded(this.activity, ((SMModel) list.get(0)).getMsg_id());
                    }
                } else {
                    // An empty follow-up page, e.g. after scrolling past the last message, shows
                    // the all-loaded toast.
                    if (list != null && list.isEmpty()) {
                        Toast.makeText(this.activity, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                    }
                    this.activity.messages.addAll(list);
                }
                // Still empty after merging, e.g. a first page of zero messages, shows the title
                // layout and hides the list.
                if (this.activity.messages == null || this.activity.messages.size() == 0) {
                    this.activity.titleLayout.setVisibility(View.VISIBLE);
                    this.activity.listView.setVisibility(View.GONE);
                    return;
                }
                this.activity.listView.setVisibility(View.VISIBLE);
                this.activity.titleLayout.setVisibility(View.GONE);
                this.activity.adapter.setList(this.activity.messages);
                this.activity.adapter.notifyDataSetChanged();
                this.activity.listView.onRefreshComplete();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (this.activity.messages == null || this.activity.messages.isEmpty()) {
            this.activity.titleLayout.setVisibility(View.VISIBLE);
            this.activity.listView.setVisibility(View.GONE);
        }
    }
}

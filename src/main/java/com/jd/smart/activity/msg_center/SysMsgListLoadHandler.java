/*
 * Loads one page of system messages for SysMsgListUI. The result field is itself the message array
 * and is deserialized with SysMsgTypeToken. The first load, while messages is still null, adopts
 * the page as the list; later loads append to it. The list then decides between the empty title
 * layout and the list view and is handed to the adapter. The refresh flag only silences the
 * all-loaded toast.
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

 class SysMsgListLoadHandler extends TextResponseHandler {
    final SysMsgListUI activity;
    final boolean refresh;

    SysMsgListLoadHandler(SysMsgListUI sysMsgListUI, boolean refresh) {
        this.activity = sysMsgListUI;
        this.refresh = refresh;
    }

    @Override
    public void onFailure(int i, Header[] headerArr, String str, Throwable th) {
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
                Type type = new SysMsgTypeToken(this).getType();
                Gson gson = new Gson();
                List list = (List) gson.fromJson(string, type);
                // Only a null list counts as a first load; an existing empty list gets the page
                // appended, and nothing is cleared.
                if (this.activity.messages == null) {
                    this.activity.messages = list;
                    // Only the first item of the first page, index 0, is passed to
                    // callMarkAsReaded.
                    if (list.size() > 0) {
                        SysMsgListUI.callMarkAsReaded(this.activity, ((SMModel) list.get(0)).getMsg_id());
                    }
                } else {
                    if (list != null && list.isEmpty() && !this.refresh) {
                        Toast.makeText(this.activity, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                    }
                    // Skipping a null page keeps addAll from being given null.
                    if (list != null) {
                        this.activity.messages.addAll(list);
                    }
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

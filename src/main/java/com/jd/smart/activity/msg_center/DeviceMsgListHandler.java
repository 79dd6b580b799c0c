/*
 * Receives the device message list and merges it into the list screen's messages. The body's
 * "result" value is a JSON string that is parsed again to reach "msgs", which Gson reads into
 * SMModel objects. On the first load those objects become ui.messages; on later loads they are
 * appended to it. Afterwards the list view is shown if at least one message exists, and otherwise
 * the empty-state title layout takes its place. A loading indicator is shown in onStart and hidden
 * in onFinish.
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

class DeviceMsgListHandler extends TextResponseHandler {
    final DeviceMsgListUI ui;
    /**
     * Only decides whether an empty page after the first load shows the all-loaded toast; the
     * toast appears when this is false.
     */
    final boolean loadMore;

    DeviceMsgListHandler(DeviceMsgListUI ui, boolean loadMore) {
        this.ui = ui;
        this.loadMore = loadMore;
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable e) {
        // 操作失败
        if (ui.messages == null || ui.messages.isEmpty()) {
            ui.titleLayout.setVisibility(View.VISIBLE);
            ui.listView.setVisibility(View.GONE);
        }
        ui.listView.onRefreshComplete();
    }


    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(ui);
        ui.listView.onRefreshComplete();
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(ui);
        super.onStart();
    }

    @Override
    public void onSuccess(int status, Header[] headers, String content) {
        // 获取成功后的处理
        JdLog.logVerbose("onSuccess", content);
        if (ApiResponseHandler.handleApiResult(ui, content)) {
            try {
                // A missing "result" or "msgs" key throws JSONException, so nothing is merged and
                // the views stay as they were.
                String result = new JSONObject(content).getString("result");
                String data = new JSONObject(result).getString("msgs");
                Type type = new DeviceMsgListTypeToken(this).getType();
                List<SMModel> msgs = new Gson().fromJson(data, type);
                // A null messages field means no page has been kept yet. In that case the page
                // becomes the list, and its first message is marked read using both its msg id and
                // its feed id.
                if (ui.messages == null) {
                    ui.messages = msgs;
                    if (msgs != null && msgs.size() > 0) {
                        ui.markMessagesRead(msgs.get(0).getMsg_id(), msgs.get(0).getFeed_id());
                    }
                } else {
                    // For example, a later page with zero messages and loadMore false shows the
                    // toast, while the same page with loadMore true stays silent.
                    if (msgs != null && msgs.isEmpty() && !loadMore) {
                        Toast.makeText(ui, "数据已加载完毕", Toast.LENGTH_SHORT)
                                .show();
                    }
                    if (msgs != null) {
                        ui.messages.addAll(msgs);
                    }
                }
                if (ui.messages != null && ui.messages.size() != 0) {
                    ui.listView.setVisibility(View.VISIBLE);
                    ui.titleLayout.setVisibility(View.GONE);
                    ui.adapter.setList(ui.messages);
                    ui.adapter.notifyDataSetChanged();
                    ui.listView.onRefreshComplete();
                } else {
                    ui.titleLayout.setVisibility(View.VISIBLE);
                    ui.listView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                JDBaseActivity.showLoading(ui);
                e.printStackTrace();
            }
        } else {
            // 错误情况下
            ui.titleLayout.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Response callback for deleting one device message. A failure shows a short toast. A success that
 * ApiResponseHandler accepts removes the message from the adapter's list and redraws it. No
 * loading indicator is shown for this request.
 */
package com.jd.smart.activity.msg_center;

import android.widget.Toast;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class DeviceMsgDeleteHandler extends TextResponseHandler {
    final DeviceMsgListUI ui;
    final int position;
    final Object msg;

    DeviceMsgDeleteHandler(DeviceMsgListUI ui, int position) {
        this.ui = ui;
        this.position = position;
        // The message is read at construction, so position must be a valid index into the
        // adapter's list when the handler is created.
        this.msg = ui.adapter.getList().get(position);
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable e) {
        // 操作失败
        Toast.makeText(ui, "删除失败",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        // 不去show loading
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int status, Header[] headers, String s) {
        // 获取成功后的处理
        if (ApiResponseHandler.handleApiResult(ui, s)) {
            // If this was the only message left, a fresh first page is requested with an empty
            // starting id before the removal.
            if (ui.adapter.getList().size() == 1) {
                ui.loadMessages("", true);
            }
            // The message at the position when the delete was sent, wherever it is now.
            ui.adapter.getList().remove(msg);
            ui.adapter.notifyDataSetChanged();
            ui.listView.onRefreshComplete();
        }
    }
}

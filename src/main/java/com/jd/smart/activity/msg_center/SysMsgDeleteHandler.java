/*
 * Handles the reply to deleting one system message. The message object is captured at construction
 * from the adapter list by position. An accepted reply removes it from the list and refreshes the
 * view; a failure shows a delete-failed toast. No loading indicator is shown.
 */
package com.jd.smart.activity.msg_center;

import android.widget.Toast;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class SysMsgDeleteHandler extends TextResponseHandler {
    final SysMsgListUI activity;
    final int position;
    final Object msg;

    SysMsgDeleteHandler(SysMsgListUI sysMsgListUI, int i) {
        this.activity = sysMsgListUI;
        this.position = i;
        // Captured now, so the position must be valid when the handler is created; an out-of-range
        // index throws.
        this.msg = sysMsgListUI.adapter.getList().get(i);
    }

    @Override
    public void onFailure(int i, Header[] headerArr, String str, Throwable th) {
        Toast.makeText(this.activity, "删除失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int i, Header[] headerArr, String str) {
        if (ApiResponseHandler.handleApiResult(this.activity, str)) {
            // Deleting the only item left also starts a fresh load with an empty id and refresh
            // set to true.
            if (this.activity.adapter.getList().size() == 1) {
                this.activity.loadMessages("", true);
            }
            // The message at the position when the delete was sent, wherever it is now.
            this.activity.adapter.getList().remove(this.msg);
            this.activity.adapter.notifyDataSetChanged();
            this.activity.listView.onRefreshComplete();
        }
    }
}

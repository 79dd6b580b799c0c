/*
 * Response callback for deleting one IFTTT message. A failure shows a short toast. A success that
 * ApiResponseHandler accepts removes the message from the adapter's list and redraws it. No
 * loading indicator is shown.
 */
package com.jd.smart.activity.msg_center;

import android.widget.Toast;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class IFTTTMsgDeleteHandler extends TextResponseHandler {
    final IFTTTMsgListUI activity;
    final int position;
    final Object msg;

    IFTTTMsgDeleteHandler(IFTTTMsgListUI activity, int position) {
        this.activity = activity;
        this.position = position;
        // The message is read at construction, so position must be a valid index in the adapter's
        // list at that moment.
        this.msg = activity.adapter.getList().get(position);
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable e) {
        // 操作失败
        Toast.makeText(activity, "删除失败",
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
        if (ApiResponseHandler.handleApiResult(activity, s)) {
            // If this was the only message left, a fresh first page is requested with an empty
            // starting id before the removal.
            if (activity.adapter.getList().size() == 1) {
                activity.loadMessages("", true);
            }
            // The message at the position when the delete was sent, wherever it is now.
            activity.adapter.getList().remove(msg);
            activity.adapter.notifyDataSetChanged();
            activity.listView.onRefreshComplete();
        }
    }
}

/*
 * Handles the response to a request that adds a device card for the adapter row at position. A
 * loading indicator is shown at the start and hidden at the finish, whatever the outcome. The raw
 * response is logged on both success and failure, but the row changes only when the API helper
 * accepts the result.
 */
package com.jd.smart.home;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class AddCardHandler extends TextResponseHandler {
    final MyDeviceAdapter adapter;
    final int position;

    AddCardHandler(MyDeviceAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist("MyDeviceAdapter", "addCard: responseString = " + responseString);
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(adapter.activity);
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(adapter.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("MyDeviceAdapter", "addCard: responseString = " + responseString);
        // On acceptance, the item's card status becomes "1", the selection is cleared with -1, and
        // a confirmation toast is shown. Position must still point to the same item when the
        // response arrives.
        if (ApiResponseHandler.handleApiResult(adapter.activity, responseString)) {
            adapter.getItem(position).setCard_set_status("1");
            adapter.setSelectedPosition(-1);
            adapter.showToast("已成功添加设备卡片，请到首页查看");
        }
    }
}

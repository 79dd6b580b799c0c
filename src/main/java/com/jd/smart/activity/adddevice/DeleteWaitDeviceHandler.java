/*
 * HTTP response handler for deleting one pending device. It shows a loading indicator for the life
 * of the request and, on an accepted response, removes the device at the stored position from the
 * list.
 */
package com.jd.smart.activity.adddevice;

import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class DeleteWaitDeviceHandler extends TextResponseHandler {

    final WaitAddDeviceActivity activity;

    /**
     * Index into waitDevices of the entry to remove; it must still point at the same device when
     * the response arrives, since remove works by index.
     */
    final int position;

    DeleteWaitDeviceHandler(WaitAddDeviceActivity waitAddDeviceActivity, int i) {
        activity = waitAddDeviceActivity;
        position = i;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        Toast.makeText(activity.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity.activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // The list is only changed when handleApiResult accepts the response; when the last device
        // is removed, the empty view replaces the list.
        if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
            activity.waitDevices.remove(position);
            activity.adapter.notifyDataSetChanged();
            if (activity.waitDevices.isEmpty()) {
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.deviceListView.setVisibility(View.GONE);
            }
        }
    }
}

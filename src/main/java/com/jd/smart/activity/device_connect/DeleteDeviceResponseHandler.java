/*
 * Handles the reply to a device-link deletion request. A loading indicator spans the whole
 * request, a failure only shows a toast, and an accepted reply returns the activity to its
 * non-editing state.
 */
package com.jd.smart.activity.device_connect;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * This is the response handler to handle the response after deleting some devices
 */
class DeleteDeviceResponseHandler extends TextResponseHandler {

    private final DeviceConnectActivity activity;

    DeleteDeviceResponseHandler(DeviceConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Edit mode and the list stay as they were, so the user's selection survives a failed
        // request.
        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Only an accepted result leaves edit mode and reloads the list through
        // loadRuleList.
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
            // editAllowed true means edit mode is off; DeviceConnectItemClickListener reads it to
            // decide whether the next menu tap enters or leaves edit mode.
            activity.editAllowed = true;
            activity.setAdapterEditMode(false);
            activity.updateEditUi(false);
            activity.loadRuleList();
        }
    }
}

/*
 * Handles the reply to a request that turns a rule on or off. A loading indicator spans the
 * request, a failure shows an error toast, and an accepted reply shows an enabled or disabled
 * toast.
 */
package com.jd.smart.activity.device_connect;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * This is the response handler to handle the response after updating device connection status
 */
class ToggleStatusResponseHandler extends TextResponseHandler {
    private final DeviceConnectActivity activity;

    ToggleStatusResponseHandler(DeviceConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            // statusFlag is set by IftttStatusCheckListener to the direction of the most recent
            // toggle, true for on, and it decides which toast appears.
            if (activity.statusFlag) {
                Toast.makeText(activity, "已启用", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "已关闭", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

package com.jd.smart.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 删除设备的结果：成功后告诉上一页设备已删除（102）并关闭设置页；服务端要求确认时（2011）弹出确认框。
 */
class ForceUnbindResponseHandler extends TextResponseHandler {
    final DeviceSettingActivity activity;

    ForceUnbindResponseHandler(DeviceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity.activity);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        JdLog.logAndPersist("unBind", response);
        if (ApiResponseHandler.isApiSuccess(activity, response)) {
            activity.finishDeviceRemoved();
            return;
        }
        try {
            JSONObject error = new JSONObject(new JSONObject(response).getString("error"));
            String errorCode = error.optString("errorCode");
            String errorInfo = error.optString("errorInfo");
            if ("2011".equals(errorCode)) {
                activity.showDeleteDialog(errorInfo);
            } else if (!TextUtils.isEmpty(errorInfo)) {
                CustomerToast.makeText(activity.activity, errorInfo, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        CustomerToast.makeText(activity.activity, "网络异常，删除失败", Toast.LENGTH_SHORT).show();
    }
}

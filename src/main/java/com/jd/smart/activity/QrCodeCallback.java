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
 * 分享令牌到达后生成二维码（对方扫码即得到这台设备的分享），并显示有效期。
 */
class QrCodeCallback extends TextResponseHandler {
    final DeviceShareActivity activity;

    QrCodeCallback(DeviceShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (activity.isFinishing() || !ApiResponseHandler.handleApiResult(activity, response)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            String token = result == null ? null : result.optString("token");
            if (TextUtils.isEmpty(token)) {
                return;
            }
            String content = result.optString("url", token);
            int size = (int) (240 * activity.getResources().getDisplayMetrics().density);
            activity.qrBitmap = DeviceShareActivity.createQrCodeBitmap(content, size);
            activity.qrImage.setImageBitmap(activity.qrBitmap);
            String expire = result.optString("expire_desc");
            if (!TextUtils.isEmpty(expire)) {
                activity.expireDesc.setText(expire);
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        CustomerToast.makeText(activity.activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}

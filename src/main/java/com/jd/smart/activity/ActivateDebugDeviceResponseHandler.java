package com.jd.smart.activity;

import android.content.Intent;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/** A developer's debug device ("d=" code): activated and bound in one call, then the device list. */
class ActivateDebugDeviceResponseHandler extends TextResponseHandler {
    final QrCodeScanHandler owner;

    ActivateDebugDeviceResponseHandler(QrCodeScanHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        super.onStart();
        owner.showLoading();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        owner.hideLoading();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (ApiResponseHandler.handleApiResult(owner.activity, response)) {
            Toast.makeText(owner.activity, "调试设备添加成功", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(owner.activity, MainFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index", 0);
            owner.activity.startActivity(intent);
            owner.finishCaptureActivity();
        } else {
            owner.handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Toast.makeText(owner.activity, "网络错误，请检查您的网络", Toast.LENGTH_SHORT).show();
        owner.handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
    }
}

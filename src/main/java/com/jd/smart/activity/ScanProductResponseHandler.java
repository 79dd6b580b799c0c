package com.jd.smart.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.jdlink.model.FilterParams;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ProductModel;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The product of a scanned QR code: opens its add step with what the code carried (the device
 * secret, the device's token and id, the sub-device MAC); an unknown product restarts the scan.
 */
class ScanProductResponseHandler extends TextResponseHandler {
    final QrCodeScanHandler owner;
    final String qrString;
    final int sourceType;
    final String url;
    final FilterParams oldFilter;

    ScanProductResponseHandler(QrCodeScanHandler owner, String qrString, int sourceType, String url, FilterParams oldFilter) {
        this.owner = owner;
        this.qrString = qrString;
        this.sourceType = sourceType;
        this.url = url;
        this.oldFilter = oldFilter;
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
        try {
            JSONObject result = ApiResponseHandler.handleApiResult(owner.activity, response)
                    ? new JSONObject(response).optJSONObject("result") : null;
            if (result == null) {
                restartScan("没有找到该产品，请检查是否为星辰产品二维码");
                return;
            }
            ProductModel product = new Gson().fromJson(result.toString(), ProductModel.class);
            Intent extras = new Intent();
            extras.putExtra("source_type", sourceType);
            extras.putExtra("qr_url", url);
            if (!TextUtils.isEmpty(owner.deviceSecret)) {
                extras.putExtra("device_secret", owner.deviceSecret);
            }
            if (!TextUtils.isEmpty(owner.keyPart)) {
                extras.putExtra("token", owner.keyPart);
                extras.putExtra("device_id", owner.tailPart);
                if (owner.extraPayload != null) {
                    extras.putExtra("extra_payload", owner.extraPayload);
                }
            }
            if (!TextUtils.isEmpty(owner.subMac)) {
                extras.putExtra("sub_mac", owner.subMac);
            }
            if (ProductInfoResponseHandler.openAddStep(owner.activity, product, result.optInt("device_type"), url, extras)) {
                owner.finishCaptureActivity();
            } else {
                owner.handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
            restartScan("二维码信息不正确，请重新扫描");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        restartScan("网络错误，请检查您的网络");
    }

    private void restartScan(String message) {
        Toast.makeText(owner.activity, message, Toast.LENGTH_LONG).show();
        owner.handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
    }
}

package com.jd.smart.activity;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.jdlink.model.FilterParams;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ProductModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Our product for a vendor device type: the configuration page is opened in the vendor mode
 * (the device's own access point from the QR code, the vendor access token).
 */
class ProductByTypeResponseHandler extends TextResponseHandler {
    final QrCodeScanHandler owner;
    final String url;
    final FilterParams oldFilter;

    ProductByTypeResponseHandler(QrCodeScanHandler owner, String url, FilterParams oldFilter) {
        this.owner = owner;
        this.url = url;
        this.oldFilter = oldFilter;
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
            if (result != null) {
                ProductModel product = new Gson().fromJson(result.toString(), ProductModel.class);
                Intent extras = new Intent();
                extras.putExtra("source_type", 1);
                extras.putExtra("midea_ssid_prefix", MSmartSDK.getInstance().getThirdManager().getSSIDFromQRCode(url));
                extras.putExtra("midea_token", owner.mideaToken);
                if (ProductInfoResponseHandler.openAddStep(owner.activity, product, 0, url, extras)) {
                    owner.finishCaptureActivity();
                    return;
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        owner.handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Toast.makeText(owner.activity, "网络错误，请检查您的网络", Toast.LENGTH_SHORT).show();
        owner.handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
    }
}

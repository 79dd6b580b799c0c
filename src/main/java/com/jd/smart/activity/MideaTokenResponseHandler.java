package com.jd.smart.activity;

import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.jdlink.model.FilterParams;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A vendor QR code needs the vendor cloud's access token, which the backend hands out; with it the
 * vendor SDK looks up the device model of the code.
 */
class MideaTokenResponseHandler extends TextResponseHandler {
    final QrCodeScanHandler owner;
    final FilterParams oldFilter;

    MideaTokenResponseHandler(QrCodeScanHandler owner, FilterParams oldFilter) {
        this.owner = owner;
        this.oldFilter = oldFilter;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            if (ApiResponseHandler.handleApiResult(owner.activity, response)) {
                JSONObject result = new JSONObject(response).optJSONObject("result");
                String token = result == null ? null : result.optString("accessToken", null);
                if (token != null) {
                    owner.mideaToken = token;
                    owner.requestVendorModel(token, owner.lastUrl, oldFilter);
                    return;
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        owner.hideLoading();
        owner.handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        owner.hideLoading();
        Toast.makeText(owner.activity, "网络错误，请检查您的网络", Toast.LENGTH_SHORT).show();
        owner.handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
    }
}

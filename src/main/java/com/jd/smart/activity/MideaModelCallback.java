package com.jd.smart.activity;

import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.jdlink.model.FilterParams;
import com.branoro.msmartsdk.openapi.MSmartMapListener;

import java.util.Map;

/** The vendor SDK's model of a QR code: its device type names our product (getProductByType). */
class MideaModelCallback implements MSmartMapListener {
    final QrCodeScanHandler owner;
    final String url;
    final FilterParams oldFilter;

    MideaModelCallback(QrCodeScanHandler owner, String url, FilterParams oldFilter) {
        this.owner = owner;
        this.url = url;
        this.oldFilter = oldFilter;
    }

    @Override
    public void onComplete(Map<String, Object> map) {
        Object type = map.get("deviceType");
        if (type == null) {
            type = map.get("type");
        }
        if (type == null) {
            onError(-1, "no device type");
            return;
        }
        owner.requestProductByType(String.valueOf(type), url, oldFilter);
    }

    @Override
    public void onError(int errorCode, String message) {
        owner.hideLoading();
        Toast.makeText(owner.activity, "二维码信息不正确，请重新扫描", Toast.LENGTH_LONG).show();
        owner.handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000L);
    }
}

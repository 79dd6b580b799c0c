package com.jd.smart.activity.adddevice;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The readyBind check shared by the TV and mobile-network pages: the device joined the network by
 * itself; the backend says when it has registered and is bound, then the device list opens.
 */
final class ReadyBindPoller {
    static final String URL = "https://gateway.example/f/service/readyBind";

    private ReadyBindPoller() {
    }

    static void poll(String productUuid, String deviceId, String token, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("product_uuid", productUuid);
        params.put("device_id", deviceId);
        params.put("token", token);
        HttpUtils.post(URL, HttpUtils.buildEntity(params), callback);
    }

    static void openDeviceList(Activity activity, WifiConfigUploader uploader) {
        uploader.reportErrorDetail(activity, "isBind", "1", "success", null);
        Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", 0);
        activity.startActivity(intent);
        activity.finish();
    }
}

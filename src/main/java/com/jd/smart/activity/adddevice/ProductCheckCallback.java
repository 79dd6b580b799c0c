package com.jd.smart.activity.adddevice;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.activity.ProductInfoResponseHandler;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ProductModel;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/** A typed product number and device id: the product's add step opens for that one device. */
class ProductCheckCallback extends TextResponseHandler {
    final InputActivity activity;

    ProductCheckCallback(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (!ApiResponseHandler.handleApiResult(activity, response)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            if (result == null) {
                Toast.makeText(activity, "产品编号不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            ProductModel product = new Gson().fromJson(result.toString(), ProductModel.class);
            Intent extras = new Intent();
            extras.putExtra("source_type", 3);
            extras.putExtra("device_id", activity.deviceId);
            if (ProductInfoResponseHandler.openAddStep(activity, product, result.optInt("device_type"), null, extras)) {
                activity.finish();
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Toast.makeText(activity, "网络错误，请检查您的网络", Toast.LENGTH_SHORT).show();
    }
}

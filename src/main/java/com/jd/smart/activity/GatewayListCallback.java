/*
 * Loads the gateway choices for ChooseGWActivity. The result object holds two JSON arrays,
 * main_device and main_product. Gson decodes both into ChooseGWModel lists through the two type
 * tokens. They then replace the activity's models, devices first and products after, before the
 * adapter is refreshed. onStart shows no indicator, but onFinish still hides one.
 */
package com.jd.smart.activity;

import android.widget.Toast;
import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class GatewayListCallback extends TextResponseHandler {
    final ChooseGWActivity chooseGWActivity;

    GatewayListCallback(final ChooseGWActivity chooseGWActivity) {
        this.chooseGWActivity = chooseGWActivity;
    }
    
    @Override
    public void onFailure(final int statusCode, final Header[] headers, final String response, final Throwable throwable) {
        // A failure only shows a toast, so the models already on screen are kept.
        CustomerToast.makeText(this.chooseGWActivity, "", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(this.chooseGWActivity.activity);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final String response) {
        JdLog.logAndPersist(this.chooseGWActivity.tag, response);
        if (ApiResponseHandler.isApiSuccess(this.chooseGWActivity, response)) {
            try {
                final String resultJson = new JSONObject(response).getString("result");
                final String mainDeviceJson = new JSONObject(resultJson).getString("main_device");
                final String mainProductJson = new JSONObject(resultJson).getString("main_product");
                final Gson gson = new Gson();
                // Both arrays are decoded before models is cleared, so a parse failure leaves the
                // current list untouched.
                final List mainDevices = (List)gson.fromJson(mainDeviceJson, new GatewayListType(this).getType());
                final List mainProducts = (List)gson.fromJson(mainProductJson, new GatewayProductListType(this).getType());
                if (!this.chooseGWActivity.models.isEmpty()) {
                    this.chooseGWActivity.models.clear();
                }
                // The order matters: devices come first, so an activity with two devices and one
                // product ends up with device, device, product.
                this.chooseGWActivity.models.addAll(mainDevices);
                this.chooseGWActivity.models.addAll(mainProducts);
                // The adapter is handed the shared models list and then told to redraw.
                this.chooseGWActivity.adapter.setList(this.chooseGWActivity.models);
                this.chooseGWActivity.adapter.notifyDataSetChanged();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

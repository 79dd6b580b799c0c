/*
 * Handles the device-details reply requested by the presenter's getDeviceDetails. The JSON text
 * under "result" is mapped to a Result and stored on the presenter, where openDeviceSettings later
 * reads it. That result then picks the next step: a missing or offline device brings up a prompt
 * whose only button exits the player, and an online device leads on to requestVideoAddress. A
 * network failure shows a prompt that cannot be dismissed and whose button also exits. The loading
 * indicator covers the request from onStart to onFinish.
 */
package com.jd.smart.ctrler.video;

import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.model.dev.circletask.ResultDevice;
import com.jd.smart.model.dev.circletask.ResultProduct;
import com.jd.smart.utils.ApiResponseHandler;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import org.json.JSONObject;

class ProductDetailsCallback extends TextResponseHandler {

    String productErrorMessage = "获取设备信息失败";
    final VideoPlayerPresenter presenter;

    ProductDetailsCallback(VideoPlayerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (!presenter.activity.isFinishing()) {
            JdLog.logAndPersist(presenter.className, "getProductDetails -- " + responseString);

            if (ApiResponseHandler.handleApiResult(presenter.activity, responseString)) {
                Gson gson = new Gson();
                JSONObject jsonObject;
                String result = "";
                JSONObject resultObj = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    result = jsonObject.optString("result");
                    resultObj = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Gson maps the raw "result" text, so its field names must match the Result model.
                Result deviceResult = gson.fromJson(result, Result.class);

                ResultDevice device = deviceResult.getDevice();
                ResultProduct products = deviceResult.getProduct();
                // Status and analytics are sent only when both parts exist; a missing device is
                // treated as offline below.
                if (device != null && products != null) {
                    presenter.activity.updateDeviceStatus(device.getStatus(), device.getDevice_name());
                    MobJaAgentProxy.onEvent(presenter.activity, "JDweilink_201510163|12", products.getProduct_uuid());
                }
                // Stored even when the device is missing, so getDeviceResult reflects the latest
                // reply.
                presenter.deviceResult = deviceResult;
                // A status of "0" counts as offline. For example, status "1" goes on to
                // requestVideoAddress, while "0" or no device object shows the exit prompt.
                if (device == null || "0".equals(device.getStatus())) {
                    if (!presenter.activity.isFinishing()) {
                        PromptDialog dialog = new PromptDialog(presenter.activity, R.style.jdPromptDialog);
                        dialog.title = "设备不在线,请连接后重试";
                        dialog.show();
                        // With the cancel button hidden, confirming is the only button choice, and
                        // it leaves the player.
                        dialog.setCancelVisibility(View.GONE);
                        dialog.setConfirmListener(new OfflineExitListener(this , dialog));
                    }
                } else {
                    presenter.requestVideoAddress();
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (!presenter.activity.isFinishing()) {
            PromptDialog dialog = new PromptDialog(presenter.activity, R.style.jdPromptDialog);
            dialog.title = "无法连接网络，请检查手机是否能上网";
            dialog.show();
            dialog.setCancelVisibility(View.GONE);
            // Back presses and outside touches cannot close this prompt, so its confirm button is
            // the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setConfirmListener(new ErrorExitListener(this, dialog));
        }
	}

	@Override
	public void onStart() {
		super.onStart();
        JdLog.logAndPersist(presenter.className, "getProductDetails");
        presenter.activity.showLoading(true);
	}

	@Override
	public void onFinish() {
		super.onFinish();
        presenter.activity.showLoading(false);
	}
}

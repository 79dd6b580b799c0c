/*
 * Handles the product detail request sent by ModelDetailCache.fetchModel. onStart shows cached
 * data or a spinner. onSuccess rewrites each device's access key, sets the script path on a
 * connected LAN device, writes the JSON back to the cache and hands it to the listener. onFailure
 * offers a reload dialog when nothing was loaded, then notifies onFailed.
 */
package com.jd.smart.ctrler.modeldetail;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.config.AppState;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.LanDeviceCache;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

class ProductInfoHandler extends TextResponseHandler {
    final ModelDetailCache owner;
    final String deviceId;
    /**
     * The key is copied at construction, so a later fetchModel for another device changes
     * owner.cacheKey and makes this reply stale.
     */
    final String cacheKey;

    ProductInfoHandler(ModelDetailCache controller, String deviceId) {
        this.owner = controller;
        this.deviceId = deviceId;
        this.cacheKey = controller.cacheKey;
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
        // The dialog is offered only when no cached data was delivered and the activity is still
        // open; if cached data is already shown, the failure surfaces only through onFailed.
        if (!owner.loaded && !owner.activity.isFinishing()) {
            final PromptDialog dialog = new PromptDialog(owner.activity,
                    R.style.jdPromptDialog);
            dialog.title = "";
            dialog.show();
            dialog.setCancelVisibility(View.GONE);
            dialog.setConfirmListener(new RetryClickListener(this, dialog));
        }
        if (owner.listener != null) {
            owner.listener.onFailed();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        ModelDetailActivity.hideLoading(owner.activity);
        JdLog.logAndPersist("getStreams", "");
    }

    @Override
    public void onStart() {
        super.onStart();
        owner.activity.setLoadingText("");
        if (TextUtils.isEmpty(owner.url)) {
            // With no url, the cache fills the screen first; false for stopNext means cached JSON
            // is delivered only for a LAN-connected device.
            owner.loadFromCache(true, false, deviceId);
        } else {
            ModelDetailActivity.showLoading(owner.activity);
        }
        JdLog.logDefault("");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // an answer for a device the page has left (e.g. back from a sub-device to its gateway) is dropped
        if (!owner.activity.isFinishing() && cacheKey.equals(owner.cacheKey)) {
            try {
                // When handleApiResult rejects the reply, nothing is parsed, cached or delivered.
                if (ApiResponseHandler.handleApiResult(owner.activity, responseString)) {
                    JSONObject jsonObj = new JSONObject(responseString);
                    Gson gson = new Gson();
                    Result result = gson.fromJson(
                            jsonObj.optString("result"),
                            Result.class);

                    // products on the list keep their access key as sent, all others get it processed
                    if(result.getMain_device()!=null&&(!result.getMain_device().isEmpty())){
                        for (int i = 0; i < result.getMain_device().size(); i++) {
                            result.getMain_device().get(i).getDevice().setAccess_key(AppState.productWhitelist.contains(result.getMain_device().get(i).getProduct().getProduct_uuid()) ? result.getMain_device().get(i).getDevice().getAccess_key() : AesKeyUtil.encrypt(result.getMain_device().get(i).getDevice().getAccess_key()));
                        }
                        JdLog.logDefault("----88----");
                    }
                    // The main device's key goes through the same choice; result.getDevice() and
                    // getProduct() must be present, otherwise the catch below logs the failure.
                    result.getDevice().setAccess_key(AppState.productWhitelist.contains(result.getProduct().getProduct_uuid()) ? result.getDevice().getAccess_key() : AesKeyUtil.encrypt(result.getDevice().getAccess_key()));
                    // The processed result replaces the original "result" value as a JSON string,
                    // so the cached and delivered text carries the rewritten keys; loadFromCache
                    // reads it back with optString.
                    String json = jsonObj.put("result", gson.toJson(result))
                            .toString();
                    owner.activity.setLoadingText("获取产品信息成功");
                    LanDevice lanDevice = LanDeviceCache
                            .findConnectedDevice(deviceId);
                    String url = result.getProduct().getScript_url();
                    if (lanDevice != null && !TextUtils.isEmpty(url)) {
                        File script = new File(owner.cacheDir,
                                AesKeyUtil.encrypt(url));
                        if (script.exists()) {
                            lanDevice.scriptPath = script.getAbsolutePath();
                        }
                    }
                    // The cache is written before the listener is called, so it is updated even if
                    // the listener throws; an IOException here skips delivery and is logged.
                    owner.saveCache(json);
                    if (owner.listener != null) {
                        owner.listener.onJsonReady(json);
                    }
                }
            } catch (Exception e) {
                JdLog.logThrowable(e);
            }
            JdLog.logDefault("" + responseString);
        }
    }
}

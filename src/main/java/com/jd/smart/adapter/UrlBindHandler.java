/*
 * Handles the reply to the bind request that ties an activated feed id to the account. onStart and
 * onFinish log the request, and onFinish also hides the loading indicator. onFailure toasts and
 * reports a network failure. onSuccess either opens the device edit screen with a positive isBind
 * report, or handles a failed bind with analytics events, an exception report and an isBind report
 * carrying the raw reply. Every UI and reporting call goes through the adapter's activity cast to
 * Step21Activity.
 */
package com.jd.smart.adapter;

import android.text.TextUtils;
import android.widget.Toast;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.exception.BindFailException;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ActiveResult;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.bind.BindManager;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UrlBindHandler extends TextResponseHandler {
    final ActiveResult result;
    final ScanDeviceModel model;
    final ScanResultAdapter owner;

    UrlBindHandler(ScanResultAdapter scanResultAdapter, ActiveResult activeResult, ScanDeviceModel deviceModel) {
        owner = scanResultAdapter;
        result = activeResult;
        model = deviceModel;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
        JdLog.logAndPersist("URL_BIND====onFailure", res);
        Toast.makeText(owner.activity, "", Toast.LENGTH_SHORT).show();
        MobJaAgentProxy.onEvent(owner.activity, "WIFI_Bind_Net_Fail");
        ((Step21Activity) owner.activity).reportConfigEvent(owner.activity, "isBind", "0", "因为网络原因失败:" + e.getMessage());
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist("===URL_BIND", "");
        ((Step21Activity) owner.activity).hideLoading(owner.activity);
    }

    @Override
    public void onStart() {
        super.onStart();

        JdLog.logAndPersist("===URL_BIND", "");

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String res) {
        MobJaAgentProxy.onEvent(owner.activity, "WIFI_Bind_Net_OK");
        JdLog.logAndPersist("URL_BIND===onSuccess", res);
        try {
            JSONObject existObject = new JSONObject(res);
            String status = existObject.getString("status");
            String error = existObject.getString("error");
            String errorCode = "";
            String errorInfo = "";

            // The error object is parsed only for a non-zero status and when error is not the text
            // null, so on a fresh bind errorCode stays empty. Malformed error JSON throws into the
            // JSONException handler.
            if (!"0".equals(status) && !"null".equals(error)) {
                JSONObject errorJson = new JSONObject(error);
                errorCode = errorJson.getString("errorCode");
                errorInfo = errorJson.getString("errorInfo");

            }

            // status 0 is a fresh bind, error code 2005 means the device is already bound
            if ("0".equals(status) || "2005".equals(errorCode)) {

                // Only a fresh bind saves a local record. It is keyed by the feed id parsed as a
                // long and the formatted MAC, and stores the activity's QR code, product UUID and
                // product name. For example, status 1 with errorCode 2005 skips saving but still
                // opens the edit screen.
                if ("0".equals(status)) {
                    BindManager.saveBindRecord(Long.parseLong(result.getFeed_id()), NumberUtils.formatMac(model.getMac()), ((Step21Activity) owner.activity).getQrCode(),
                            ((Step21Activity) owner.activity).productUuid, ((Step21Activity) owner.activity).product.getName());
                }
                owner.openDeviceEdit(result, model);
                ((Step21Activity) owner.activity).reportConfigEvent(owner.activity, "isBind", "1", "success", result.getFeed_id());
            } else {
                // Any other reply, e.g. status 1 with errorCode 3001, toasts errorInfo when
                // present and logs two analytics events.
                if (!TextUtils.isEmpty(errorInfo)) {
                    Toast.makeText(owner.activity, errorInfo, Toast.LENGTH_SHORT).show();
                }
                MobJaAgentProxy.onEvent(owner.activity, "JDweilink_201506261|16");
                MobJaAgentProxy.onEvent(owner.activity, "JDweilink_201506261|18");
                AnalyticsAgent.reportException(owner.activity, new BindFailException(res + ""));
                ((Step21Activity) owner.activity).reportConfigEvent(owner.activity, "isBind", "0", "" + res);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}

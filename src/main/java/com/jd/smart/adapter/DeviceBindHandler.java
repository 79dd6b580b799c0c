/*
 * Handles the reply to a device bind request made through a ScanResultAdapter. onStart and
 * onFinish show and hide the loading indicator on the owning activity. That activity must be a
 * Step21Activity, because every callback casts to it. onSuccess reads status and error from the
 * JSON reply. A bound status opens the device edit screen through the adapter and reports a
 * positive isBind event; any other status reports a failed one and toasts the server's error text
 * if there is any. onFailure covers transport failures with a toast, a failed isBind event and an
 * analytics event.
 */
package com.jd.smart.adapter;

import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ActiveResult;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.view.CustomerToast;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import org.json.JSONObject;

class DeviceBindHandler extends TextResponseHandler {
    /**
     * Adapter whose activity carries all UI and reporting calls, and whose openDeviceEdit receives
     * the bound device.
     */
    final ScanResultAdapter owner;
    final ScanDeviceModel model;

    DeviceBindHandler(ScanResultAdapter scanResultAdapter, ScanDeviceModel deviceModel) {
        owner = scanResultAdapter;
        model = deviceModel;
    }

    public void onFailure(int statusCode, Header[] headers, String res,
                          Throwable e) {
        CustomerToast.makeText(owner.activity, "", Toast.LENGTH_LONG)
                .show();
        ((Step21Activity) owner.activity).reportConfigEvent(owner.activity, "isBind", "0", "" + e.getMessage());
        MobJaAgentProxy.onEvent(owner.activity, "JDweilink_201506253|6");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        ((Step21Activity) owner.activity).hideLoading(owner.activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((Step21Activity) owner.activity).showLoading(owner.activity);
    }

    public void onSuccess(int statusCode, Header[] headers, String res) {
        JdLog.logAndPersist("protype", "response=" + res);
        JSONObject resultObject;
        try {
            JSONObject existObject = new JSONObject(res);
            // Both getString calls throw when the key is missing, which drops to the catch below,
            // so the reply is only logged. A JSON null error reads as the text null, hence the
            // comparison.
            String status = existObject.getString("status");
            String error = existObject.getString("error");
            String errorInfo = null;
            if (!error.equals("null")) {
                errorInfo = new JSONObject(error).getString("errorInfo");
            }

            // Status 0 and 90001 both count as bound; e.g. status 90001 with a result holding
            // feedId 42 opens the edit screen for feed 42.
            if ("0".equals(status) || "90001".equals(status)) {
                // complete
                resultObject = existObject.optJSONObject("result");
                ActiveResult activeResult = new ActiveResult();
                activeResult.setFeed_id(resultObject.optString("feedId"));

                owner.openDeviceEdit(activeResult, model);
                ((Step21Activity) owner.activity).reportConfigEvent(owner.activity, "isBind", "1", "bind midea sdk device success", resultObject
                        .optString("feedId"));
            } else {
                // a failure without an error text (error null) is reported with the whole reply
                MobJaAgentProxy.onEvent(owner.activity, "JDweilink_201506253|6");
                ((Step21Activity) owner.activity).reportConfigEvent(owner.activity, "isBind", "0", TextUtils.isEmpty(errorInfo) ? res : errorInfo);
                if (!TextUtils.isEmpty(errorInfo)) {
                    Toast.makeText(owner.activity, errorInfo, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

}

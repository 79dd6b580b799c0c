/*
 * Handles the pending-device list that is requested when exactly one new device was counted. A
 * loading indicator is shown from onStart until onFinish. On an accepted reply, the first entry's
 * product_uuid is passed to QrCodeScanHandler.requestProductInfo with the constant 4, and an
 * analytics event is logged.
 */
package com.jd.smart.ctrler.hasbuy;

import android.app.Activity;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class NewDeviceResponseHandler extends TextResponseHandler {
    final HasBuyController owner;

    NewDeviceResponseHandler(HasBuyController controller) {
        this.owner = controller;
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
        CustomerToast.makeText(owner.context, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(this.owner.context);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(this.owner.context);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logWarn("loadData_wait_dev", responseString);
        if (ApiResponseHandler.isApiSuccess(owner.context, responseString)) {
            try {
                JSONObject json = new JSONObject(responseString);
                JSONArray array = json.optJSONArray("result");
                // Only the first entry is used, and an empty array does nothing; a missing
                // "result" array leaves array null, and the catch below absorbs the resulting
                // exception.
                if (array.length() > 0) {
                    JSONObject object = array.getJSONObject(0);
                    String feed_id = object.optString("product_uuid");
                    QrCodeScanHandler.requestProductInfo("" + feed_id, (Activity) owner.context, 4);
                    MobJaAgentProxy.onEvent(owner.context, "JDweilink_201510163|2");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

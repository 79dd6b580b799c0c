/*
 * Handles the rule service reply for OneKeyConfig. On an accepted result it extracts the "result"
 * string and starts sending its bytes; on failure it logs and shows a network-error toast.
 */
package com.jd.smart.jdlink.config;

import android.app.Activity;
import android.widget.Toast;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class OneKeyResponseHandler extends TextResponseHandler {
    final OneKeyConfig owner;

    OneKeyResponseHandler(OneKeyConfig owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String result) {
        if (ApiResponseHandler.handleApiResult(owner.context, result)) {
            // Drops the reply once the owner's Activity is finishing, so no send task starts for a
            // closing screen.
            if (((Activity) owner.context).isFinishing()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                result = json.getString("result");
                // getBytes() uses the platform default charset, which is UTF-8 on Android. A reply
                // without a string "result" throws JSONException, and then nothing is sent.
                owner.startSending(result.getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
        JdLog.logAndPersist("URL_ONE_KEY_CONFIG==onFailure", "statusCode=" + statusCode + ",Throwable=" + throwable.getMessage());
        Toast.makeText(owner.context, "网络错误，请检查您的网络", Toast.LENGTH_SHORT).show();
    }
}

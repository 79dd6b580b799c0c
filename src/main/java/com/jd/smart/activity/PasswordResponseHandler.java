/*
 * For MainFragmentActivity, takes the "key_password" from the result of a reply that passes the
 * no-login API check. The value is saved as "msg_pwd" in the "pref_user" preference. Failures are
 * ignored.
 */
package com.jd.smart.activity;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class PasswordResponseHandler extends TextResponseHandler {
    final MainFragmentActivity activity;

    PasswordResponseHandler(MainFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (ApiResponseHandler.isApiSuccessNoLogin(activity, responseString)) {
            try {
                JSONObject jdResponseJson = new JSONObject(responseString);
                // "result" is read as a string and then parsed again, so it must hold a JSON
                // object. A missing key at either level throws JSONException, which is printed,
                // and nothing is saved.
                JSONObject resultJson = new JSONObject(jdResponseJson.getString("result"));
                String keyPwd = resultJson.getString("key_password");
                PreferenceUtil.putValue(activity, "pref_user", "msg_pwd", keyPwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Fetches and caches the user's uid. A reply passes only if it clears the API success check and
 * its "result" holds a non-empty "uid". That result is stamped with the current time and stored as
 * JSON under "pref_user_cache"/"jd_uid_json", where AnalyticsResponseHandler reads it. Start and
 * finish are forwarded to an optional wrapped handler; success and failure are not.
 */
package com.jd.smart.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;

import org.apache.http.Header;
import org.json.JSONObject;

final class UidResponseHandler extends TextResponseHandler {
    final TextResponseHandler callback;
    final Activity activity;

    UidResponseHandler(TextResponseHandler callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }
    
    @Override
    public void onFinish() {
        // The wrapped callback may be null, and its onFinish runs after this handler's own;
        // onStart below follows the same order.
        super.onFinish();
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, String responseString) {
        if (ApiResponseHandler.isApiSuccess(JDApplication.getInstance(), responseString)) {
            try {
                JSONObject responseJson = new JSONObject(responseString);
                JSONObject resultJson = responseJson.optJSONObject("result");
                if ((resultJson != null) && !TextUtils.isEmpty(resultJson.optString("uid"))) {
                    // The stored object keeps every field of result, plus "time", the moment of
                    // storing in epoch milliseconds.
                    resultJson.put("time", System.currentTimeMillis());
                    PreferenceUtil.putValue(activity, "pref_user_cache", "jd_uid_json", resultJson.toString());
                    JdLog.logAndPersist("get_uid", "get_uid="
                            + resultJson.toString());
                }
            } catch (Throwable e) {
                // Any error, including a failed preference write, is only logged.
                JdLog.logThrowable(e);
            }
        }
    }
    
    @Override
    public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logThrowable(throwable);
    }
}

/*
 * HTTP callbacks for a request made by BleDetailActivity. The loading indicator is shown on start
 * and hidden on finish only while cacheLoaded is false. A successful body that passes
 * ApiResponseHandler.handleApiResult has its result string rendered and then cached; failures are
 * only logged.
 */
package com.jd.smart.activity.ble;

import android.text.TextUtils;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BleDetailResponseHandler extends TextResponseHandler {
    final BleDetailActivity activity;

    BleDetailResponseHandler(BleDetailActivity bleDetailActivity) {
        super();
        activity = bleDetailActivity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headerArray, String responseString, Throwable t) {
        JdLog.logAndPersist(activity.pageName, "onFailure() --> responseString = " + responseString);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // This is the same cacheLoaded check as in onStart, so show and hide stay paired as long
        // as the flag does not change during the request.
        if (!activity.cacheLoaded) {
            JDBaseActivity.hideLoading(activity.activity);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The logged URL is the ApiUrls constant, not a value read from the request.
        JdLog.logAndPersist(activity.pageName, "onStart() --> url = " + ApiUrls.getStreamsAndH5InfoUrl);
        if (!activity.cacheLoaded) {
            JDBaseActivity.showLoading(activity.activity);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headerArray, String responseString) {
        JdLog.logAndPersist(activity.pageName, "onSuccess() --> responseString = " + responseString);
        if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                String result = jsonObject.getString("result");
                // An empty result changes nothing. A missing result key makes getString throw,
                // which is caught, so neither refreshUI nor writeCache runs. The UI is refreshed
                // before the cache is written.
                if (!TextUtils.isEmpty(result)) {
                    activity.refreshUI(result);
                    activity.writeCache(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Response callbacks for a request tied to one feed ID. onStart shows the loading indicator and
 * onFinish hides it. onFailure only shows a network-error toast. onSuccess turns the response's
 * "result" field into a DevDetailModel, tags it with the feed ID, opens HealthDetailsActivity with
 * it and then backs out of the scan screen.
 */
package com.jd.smart.activity.ble;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.activity.HealthDetailsActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BleScanBindHandler extends TextResponseHandler {
    final BleScanActivity activity;
    final String feedId;

    BleScanBindHandler(BleScanActivity activity, String feedId) {
        this.activity = activity;
        this.feedId = feedId;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JDBaseActivity.showToast("网络异常，请检查您的网络");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity.activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Nothing happens unless handleApiResult accepts the body. A missing "result" key makes
        // getString throw JSONException, which is only printed, and an empty result is skipped. In
        // both cases the user stays on the screen with no further message.
        if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
            try {
                JSONObject json = new JSONObject(responseString);
                String result = json.getString("result");
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    DevDetailModel detailModel = gson.fromJson(result, DevDetailModel.class);
                    detailModel.setFeed_id(feedId);
                    HealthDetailsActivity.start(activity.activity, detailModel);
                    activity.onBackPressed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Handles the reply to an HTTP request and stores the purchase link it carries into
 * ExperienceMainUI.buyUrl, which EntryClickListener reads when the last pager position is tapped.
 * Failures are only logged, so buyUrl keeps whatever value it had before.
 */
package com.jd.smart.activity.experience;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BuyUrlResponseHandler extends TextResponseHandler {
    final ExperienceMainUI mainUi;

    BuyUrlResponseHandler(ExperienceMainUI mainUi) {
        this.mainUi = mainUi;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logThrowable(throwable);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Every successful body is logged and persisted before any check, under the tag
        // TabFindFragment rather than this class's name.
        JdLog.logAndPersist("TabFindFragment", responseString);

        // Parsing runs only when handleApiResult accepts this body; a rejected body leaves buyUrl
        // untouched.
        if (ApiResponseHandler.handleApiResult(mainUi.activity, responseString)) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // optJSONObject returns null when "result" is missing; buyUrl then keeps its
                // earlier value.
                JSONObject result = jsonObject.optJSONObject("result");
                if (result != null) {
                    mainUi.buyUrl = result.optString("buy_url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

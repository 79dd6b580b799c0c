/*
 * Handles the server reply to a save made from OwnerDetailActivity. The start, finish and failure
 * hooks add nothing of their own. On an accepted API result, it returns the activity's selected
 * value to the caller, then saves the string given at construction.
 */
package com.jd.smart.activity.ownner_msg;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class DetailSaveCallback extends TextResponseHandler {
    final OwnerDetailActivity activity;
    final String value;

    DetailSaveCallback(OwnerDetailActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onFailure(int statusCode, Header headers[],
                          String responseString, Throwable throwable) {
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
    public void onSuccess(int statusCode, Header headers[],
                          String responseString) {
        // Nothing is returned or saved unless handleApiResult accepts the response.
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            activity.returnResult(activity.selectedValue);
            activity.saveProfile(activity, value);
        }
    }
}

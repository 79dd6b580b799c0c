/*
 * Handles the server reply to a birthday save for OwnerBirthdayActivity. It shows the loading
 * indicator when the request starts and hides it when it finishes. It clears the activity's
 * submitting flag on both failure and success. The birthday is handed back and stored only when
 * the API result is accepted.
 */
package com.jd.smart.activity.ownner_msg;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class BirthdaySaveCallback extends TextResponseHandler {
    final OwnerBirthdayActivity activity;
    final String birthdayValue;

    BirthdaySaveCallback(OwnerBirthdayActivity activity, String birthdayValue) {
        this.activity = activity;
        this.birthdayValue = birthdayValue;
    }

    @Override
    public void onFailure(int statusCode, Header headers[],
                          String responseString, Throwable throwable) {
        // Clearing the flag lets the user submit again after a failed request.
        activity.submitting = false;
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header headers[],
                          String responseString) {
        activity.submitting = false;
        // Order matters: the selected birthday is returned to the caller first, and then the
        // string given at construction is saved.
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            activity.returnResult(activity.getSelectedBirthday());
            activity.saveBirthday(activity, birthdayValue);
        }
    }
}

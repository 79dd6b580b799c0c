/*
 * Completes a save from OwnerDetail1Activity once the API result is accepted. First it pushes the
 * new value to SportsActivity: a height converted to metres for unitType 1, or a step count for
 * unitType 3. Then it either returns the displayed value to the caller or opens the screen named
 * in the launching intent.
 */
package com.jd.smart.activity.ownner_msg;

import android.content.Intent;

import com.jd.smart.activity.SportsActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class ProfileSaveCallback extends TextResponseHandler {
    final OwnerDetail1Activity activity;
    final int unitType;
    final String value;

    ProfileSaveCallback(OwnerDetail1Activity activity, int unitType, String value) {
        this.activity = activity;
        this.unitType = unitType;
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
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            if (unitType == 1) {
                // The value arrives in centimetres, so "175" becomes "1.75"; a non-numeric value
                // would throw here.
                String heightValue = String
                        .valueOf((Double
                                .parseDouble(value) / 100D));
                SportsActivity.updateHeight(activity.activity,
                        heightValue);
            } else if (unitType == 3) {
                SportsActivity.updateSteps(activity.activity,
                        value);
            }

            // An empty sportMode means the page was opened for one field and returns its value.
            // Otherwise it goes back to the screen named in "activity_name" (band or treadmill).
            if (activity.sportMode.equals("")) {
                // sportIndex 1 is set by RulerSetupRunnable for height, which is returned in
                // metres; weight and steps are returned as displayed.
                if (activity.sportIndex == 1) {
                    double heightCentimers = Double
                            .parseDouble(activity.valueView
                                    .getText().toString().trim()) / 100D;
                    activity.returnResult((new StringBuilder())
                            .append(heightCentimers).toString());
                } else {
                    activity.returnResult(activity.valueView
                            .getText().toString().trim());
                }
            } else {
                Intent intent = new Intent().setClassName(activity,
                        activity.getIntent().getStringExtra("activity_name"));
                // The deviceId extra is copied so the reopened screen keeps its device.
                intent.putExtra("deviceId",
                        activity.getIntent().getStringExtra("deviceId"));
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so the existing screen is reused
                // and the pages above it are closed.
                intent.addFlags(67108864);
                activity.startPage(intent);
            }
        }
    }
}

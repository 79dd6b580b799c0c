/*
 * Saves the chosen daily step goal locally and moves to the sports screen, once the server accepts
 * the goal update. When the body passes ApiResponseHandler's check, the step option under the
 * activity's wheel is stored in preferences and the owner-message screens are closed. The activity
 * passed in supplies both the options and the wheel position.
 */
package com.jd.smart.activity.ownner_msg;

import android.app.Activity;
import android.content.Intent;

import com.jd.smart.activity.SportsActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;

import org.apache.http.Header;

class SportGoalSaveHandler extends TextResponseHandler {
    final OwnerMsgSportActivity activity;

    SportGoalSaveHandler(OwnerMsgSportActivity ownermsgactivity) {
        activity = ownermsgactivity;
    }

    @Override
    public void onFailure(int i, org.apache.http.Header aheader[], String s, Throwable throwable) {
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
    public void onSuccess(int i, org.apache.http.Header aheader[], String s) {
        if (ApiResponseHandler.handleApiResult(activity, s)) {
            // Drops the unit suffix, so an option "8000步" is stored as "8000".
            String group = activity.stepOptions[activity.stepsWheel.getCurrentItem()].replace("步", "");
            PreferenceUtil.putValue(activity, "owner_msg", "sport_steps_goal", group);
            Activity ownermsgactivity = ActivityStackManager.getInstance().findActivity(OwnerMsgActivity.class);
            // Takes OwnerMsgActivity off the shared activity stack so it is not returned to after
            // the sports screen.
            ActivityStackManager.getInstance().removeActivity(ownermsgactivity);
            Intent intent = new Intent(activity, SportsActivity.class);
            // An existing SportsActivity in the task is brought forward, and the activities above
            // it are closed, instead of a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startPage(intent);
            activity.finish();
        }
    }
}

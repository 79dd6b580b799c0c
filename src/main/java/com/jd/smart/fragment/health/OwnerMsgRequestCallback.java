/*
 * Finishes OwnerMsgChecker's flow once fresh profile data arrives. A complete profile is cached
 * and the requested page starts; an incomplete one reroutes the same intent to the profile form.
 */
package com.jd.smart.fragment.health;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jd.smart.activity.ownner_msg.OwnerMsgActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.SerializedPrefUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class OwnerMsgRequestCallback extends TextResponseHandler {
    final Context context;
    final Intent intent;

    OwnerMsgRequestCallback(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * On failure no page starts, so the tap has no visible effect.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        boolean handled = ApiResponseHandler.handleApiResult(context, responseString);
        try {
            // When handleApiResult returns false, nothing is launched.
            if (handled) {
                String result = new JSONObject(responseString).getString("result");
                OwnerMsgModel ownerMsgModel = new Gson().fromJson(result, OwnerMsgModel.class);
                if (OwnerMsgChecker.isOwnerProfileIncomplete(ownerMsgModel)) {
                    intent.putExtra("flag", "1");
                    // The target class is read before setClass replaces the component, so the
                    // intent must carry an explicit component; the form receives flag 1 plus that
                    // class name.
                    intent.putExtra("activity_name", intent.getComponent().getClassName());
                    intent.setClass(context, OwnerMsgActivity.class);
                } else {
                    SerializedPrefUtil.putObject(context, ownerMsgModel, "owner_msg", "owner_profile");
                }
                OwnerMsgChecker.startActivityFor(context, intent);
            }
        } catch (JSONException e) {
            // A malformed response is only logged, and no page starts.
            JdLog.logThrowable(e);
        }
    }
}

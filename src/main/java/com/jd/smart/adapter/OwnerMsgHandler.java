/*
 * Checks the owner profile before a screen is opened. onSuccess stops when ApiResponseHandler
 * rejects the reply; otherwise it reads result into an OwnerMsgModel. An existing profile is saved
 * to preferences and the original intent is started. A missing one redirects the same intent to
 * OwnerMsgActivity, carrying the intended target's class name. Request failures are ignored.
 */
package com.jd.smart.adapter;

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

final class OwnerMsgHandler extends TextResponseHandler {
    final Context context;
    final Intent intent;

    OwnerMsgHandler(Context context1, Intent intent1) {
        context = context1;
        intent = intent1;
    }

    public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
    }

    public void onSuccess(int i, Header[] headers, String response) {
        if (!ApiResponseHandler.handleApiResult(context, response)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            String strResult = json.getString("result");
            OwnerMsgModel ownerMsg = new Gson().fromJson(strResult, OwnerMsgModel.class);
            if (ownerMsg.isExist()) {
                SerializedPrefUtil.putObject(context, ownerMsg, "owner_msg", "owner_profile");
                context.startActivity(intent);
            } else {
                intent.putExtra("flag", "1");
                // The intent must name an explicit component, since its class name is read here
                // before setClass replaces the target; flag 1 is passed to the profile screen.
                intent.putExtra("activity_name", intent.getComponent().getClassName());
                intent.setClass(context, OwnerMsgActivity.class);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            JdLog.logThrowable(e);
        }
    }
}

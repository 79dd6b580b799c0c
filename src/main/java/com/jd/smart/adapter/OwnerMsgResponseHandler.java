/*
 * Handles the server reply to an owner-profile request and decides where the waiting intent goes.
 * Once ApiResponseHandler.handleApiResult accepts the reply, the "result" field is parsed with
 * Gson into an OwnerMsgModel. An existing profile is stored through SerializedPrefUtil and the
 * original intent is started. Otherwise the intent is redirected to OwnerMsgActivity, carrying the
 * name of the screen it was meant for. Request failures are ignored.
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

final class OwnerMsgResponseHandler extends TextResponseHandler {

    final Context context;
    final Intent intent;

    OwnerMsgResponseHandler(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (ApiResponseHandler.handleApiResult(context, responseString)) {
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                String json = jsonObject.getString("result");
                Gson gson = new Gson();
                OwnerMsgModel model = gson.fromJson(json, OwnerMsgModel.class);
                // Only this branch stores the profile, under the names "owner_msg" and
                // "owner_profile".
                if (model.isExist()) {
                    SerializedPrefUtil.putObject(context, model, "owner_msg", "owner_profile");
                    context.startActivity(intent);
                } else {
                    intent.putExtra("flag", "1");
                    // The target class name is read before setClass replaces the component. In the
                    // reverse order it would record OwnerMsgActivity itself.
                    intent.putExtra("activity_name", intent.getComponent().getClassName());
                    intent.setClass(context, OwnerMsgActivity.class);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                // A reply with no "result" string, or with invalid JSON, is logged and no screen
                // is started.
                JdLog.logThrowable(e);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
    }

}

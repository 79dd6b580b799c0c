/*
 * Loads the per-device prompt settings for PromptSettingActivity. result.detail_received is
 * deserialized into the activity's iftttSettings, and buildSettingViews builds the switches, also
 * given the total_received string. A network error, an API error result or malformed JSON each
 * show emptyTipView; a successful build hides it.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class PromptSettingLoadHandler extends TextResponseHandler {
    final PromptSettingActivity activity;

    PromptSettingLoadHandler(PromptSettingActivity promptSettingActivity) {
        this.activity = promptSettingActivity;
    }

    @Override
    public void onFailure(int i, Header[] headerArr, String str, Throwable th) {
        // A network failure shows the empty tip; switches built by an earlier load are left in
        // place.
        this.activity.emptyTipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(this.activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(this.activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int i, Header[] headerArr, String str) {
        JdLog.logVerbose("onSuccess", str);
        if (ApiResponseHandler.handleApiResult(this.activity, str)) {
            try {
                String string = new JSONObject(str).getString("result");
                String detailReceived = new JSONObject(string).getString("detail_received");
                // total_received goes to buildSettingViews as a raw string, not parsed to a
                // number.
                String totalReceived = new JSONObject(string).getString("total_received");
                Type type = new IftttSettingTypeToken(this).getType();
                Gson gson = new Gson();
                // detail_received must be a JSON array string here, decoded through
                // IftttSettingTypeToken.
                this.activity.iftttSettings = (List) gson.fromJson(detailReceived, type);
                this.activity.buildSettingViews(totalReceived);
                // The empty tip is hidden only after the views are built; a JSONException thrown
                // before this point shows it instead.
                this.activity.emptyTipView.setVisibility(View.GONE);
            } catch (JSONException e) {
                // onFinish hides the indicator too; this call hides it early on a parse error.
                JDBaseActivity.hideLoading(this.activity);
                this.activity.emptyTipView.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        } else {
            this.activity.emptyTipView.setVisibility(View.VISIBLE);
        }
    }
}

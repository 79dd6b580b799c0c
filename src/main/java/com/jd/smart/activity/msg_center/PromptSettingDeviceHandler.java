/*
 * Loads the device options for PromptSettingActivity and then chains to the settings load. On
 * success result.list is deserialized into the activity's dcOptions, and the parallel iftttIds and
 * iftttNames lists are rebuilt from it index by index before loadSettings is called. The loading
 * indicator wraps the request; a network failure only shows a toast.
 */
package com.jd.smart.activity.msg_center;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class PromptSettingDeviceHandler extends TextResponseHandler {
    final PromptSettingActivity activity;

    PromptSettingDeviceHandler(PromptSettingActivity promptSettingActivity) {
        this.activity = promptSettingActivity;
    }

    @Override
    public void onFailure(int i, Header[] headerArr, String str, Throwable th) {
        JDBaseActivity.showToast("加载失败,请查看网络");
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
    public void onSuccess(int statusCode, Header[] headerArr, String str) {
        if (ApiResponseHandler.handleApiResult(this.activity, str)) {
            try {
                String string = new JSONObject(str).getString("result");
                String listJson = new JSONObject(string).getString("list");
                Type type = new DcOptionsTypeToken(this).getType();
                Gson gson = new Gson();
                if (this.activity.dcOptions != null) {
                    this.activity.dcOptions.clear();
                }
                this.activity.dcOptions = (List) gson.fromJson(listJson, type);
                // Both lists are emptied first so a reload doesn't append duplicates; the same
                // index in iftttIds and iftttNames refers to the same option.
                if (this.activity.iftttIds.size() > 0) {
                    this.activity.iftttIds.clear();
                }
                if (this.activity.iftttNames.size() > 0) {
                    this.activity.iftttNames.clear();
                }
                // E.g. two options give iftttIds [id0, id1] and iftttNames [name0, name1], in
                // server order.
                for (int i = 0; i < this.activity.dcOptions.size(); i++) {
                    this.activity.iftttIds.add(this.activity.dcOptions.get(i).getIfttt_id());
                    this.activity.iftttNames.add(this.activity.dcOptions.get(i).getName());
                }
                // loadSettings is called only after both lists are filled.
                this.activity.loadSettings();
            } catch (JSONException e) {
                // A malformed reply hides the indicator here and skips loadSettings, so the
                // settings step never runs.
                JDBaseActivity.hideLoading(this.activity);
                e.printStackTrace();
            }
        }
    }
}

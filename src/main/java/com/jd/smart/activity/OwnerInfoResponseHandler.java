/*
 * Loads the owner's profile for OwnerCenterUI. A reply that passes the API success check has its
 * "result" parsed with Gson into a UserInfoModel. Its photo URL is saved as the "user_avatar"
 * value in the "pref_user" preference and shown in the avatar view through ImageLoader. Failures
 * are ignored.
 */
package com.jd.smart.activity;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.UserInfoModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class OwnerInfoResponseHandler extends TextResponseHandler {
    final OwnerCenterUI ownerCenter;
    OwnerInfoResponseHandler(OwnerCenterUI ownerCenter) {
        this.ownerCenter = ownerCenter;
    }
    
    @Override
    public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
        
    }
    
    @Override
    public void onSuccess(int responseCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("user_info", responseString);
        if (ApiResponseHandler.isApiSuccess(ownerCenter, responseString)) {
            try {
                // A reply without a "result" key makes getString throw JSONException. The
                // exception is printed, and nothing is stored or displayed.
                JSONObject jdResponse = new JSONObject(responseString);
                String resultJson = jdResponse.getString("result");
                Gson gson = new Gson();
                UserInfoModel model = gson.fromJson(resultJson,
                        UserInfoModel.class);
                PreferenceUtil.putValue(ownerCenter,
                        "pref_user",
                        "user_avatar", model.getPhoto_url());
                ImageLoader.getInstance()
                        .displayImage(model.getPhoto_url(), ownerCenter.avatarView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

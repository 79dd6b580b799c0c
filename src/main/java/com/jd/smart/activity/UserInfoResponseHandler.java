/*
 * Handles the user profile response for UserInfoActivity. When handleApiResult accepts the body,
 * it parses the "result" field into a UserInfoModel stored on the activity. It then saves the
 * photo URL under user_avatar in the user preferences, sets the level badge and loads the avatar
 * image. Failures do nothing, and only onFinish touches the loading view.
 */
package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.UserInfoModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UserInfoResponseHandler extends TextResponseHandler {
    final UserInfoActivity activity;

    UserInfoResponseHandler(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(this.activity);
    }

    /**
     * Unlike onFinish, this shows no loading view.
     */
    @Override // com.jd.smart.http.TextResponseHandler
    public void onStart() {
        super.onStart();
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("userinfo", responseString);
        boolean isSuccess = ApiResponseHandler.handleApiResult(this.activity, responseString);
        try {
            if (isSuccess) {
                JSONObject jObj = new JSONObject(responseString);
                String resultStr = jObj.getString("result");
                this.activity.userInfo = this.activity.gson.fromJson(resultStr, UserInfoModel.class);
                // The avatar URL is stored before the level is parsed, so it is saved even if the
                // level step fails.
                PreferenceUtil.putValue(this.activity, "pref_user", "user_avatar", this.activity.userInfo.getPhoto_url());
                if (this.activity.userInfo.getLevel() != null && !this.activity.userInfo.getLevel().equals("")) {
                    // Pick the badge matching the user's level range
                    int level = Integer.parseInt(this.activity.userInfo.getLevel());
                    // The ranges are half-open: 50–55 normal, 56–60 copper, 61 silver, 62–104
                    // gold, 105–109 diamond. Example: level 58 gets copper, while 49 or 110
                    // matches none and the badge keeps its previous background.
                    if (50 <= level && level < 56) {
                        this.activity.levelView.setBackgroundResource(R.drawable.icon_userlevel_normal);
                    } else if (56 <= level && level < 61) {
                        this.activity.levelView.setBackgroundResource(R.drawable.icon_userlevel_copper);
                    } else if (61 <= level && level < 62) {
                        this.activity.levelView.setBackgroundResource(R.drawable.icon_userlevel_silver);
                    } else if (62 <= level && level < 105) {
                        this.activity.levelView.setBackgroundResource(R.drawable.icon_userlevel_gold);
                    } else if (105 <= level && level < 110) {
                        this.activity.levelView.setBackgroundResource(R.drawable.icon_userlevel_diamond);
                    }
                }
                ImageLoader.getInstance().displayImage(this.activity.userInfo.getPhoto_url(), this.activity.avatarView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

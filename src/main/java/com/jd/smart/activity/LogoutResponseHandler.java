/*
 * Handles the logout response for UserInfoActivity. Loading is shown on start and hidden on
 * finish. On an API success it wipes stored credentials and local data, finishes every activity on
 * the stack and opens the login screen. A network failure or a non-success response both log and
 * toast the same failure text.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.utils.FileUtils;

import org.apache.http.Header;

class LogoutResponseHandler extends TextResponseHandler {
    final UserInfoActivity activity;
    /**
     * Fixed failure text shared by onFailure and the non-success branch of onSuccess.
     */
    String failedMessage = "\u9000\u51fa\u767b\u5f55\u5931\u8d25";

    LogoutResponseHandler(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
        JdLog.logDefault(this.failedMessage);
        Toast.makeText(this.activity.activity2, this.failedMessage, 0).show();
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(this.activity.activity2);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(this.activity.activity2);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logDefault("\u6ce8\u9500response=" + responseString);
        if (ApiResponseHandler.isApiSuccess(this.activity, responseString)) {
            JdLog.logDefault("\u6ce8\u9500\u6210\u529f");
            // Removes the password and cookie keys from the user preferences, then the whole car
            // and owner_msg preference files, so the next login starts without saved session
            // state.
            PreferenceUtil.clearKeys("pref_user", "user_passwd", "cookie", this.activity.activity2);
            PreferenceUtil.clearPrefs("car", this.activity.activity2);
            String cookieStr = PreferenceUtil.getValue(this.activity.activity2, "pref_user", "cookie", "");
            FileUtils.clearRootLocalFiles();
            PreferenceUtil.clearPrefs("owner_msg", this.activity.activity2);
            // Finishing the stack first and only then starting LoginActivity leaves login as the
            // remaining screen, so back cannot return to pages of the old session.
            ActivityStackManager.getInstance().finishAllActivities();
            Intent intent = new Intent(this.activity.activity2, LoginActivity.class);
            this.activity.startPage(intent);
            this.activity.activity2.finish();
            return;
        }
        JdLog.logDefault(this.failedMessage);
        Toast.makeText(this.activity.activity2, this.failedMessage, 0).show();
    }
}

package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

/** The server took the ebook or music sync setting: it is saved for the user and the list reloads. */
class UserSettingCallback extends HttpCallBackListenerImpl {
    final JBoxFileDetailActivity activity;
    final Long type;
    final boolean status;

    UserSettingCallback(JBoxFileDetailActivity activity, Long type, boolean status) {
        this.activity = activity;
        this.type = type;
        this.status = status;
    }

    @Override
    public void onEnd(JSONObjectProxy resultJson) {
        JDBaseActivity.postToUiHandler(new Runnable() {
            @Override
            public void run() {
                String user = PreferenceUtil.getValue(activity, "pref_user", "user_name", "");
                JDBaseActivity.savePreference(user + (JDFile.CLOUD_EBOOK_ID.equals(type) ? "_ebook" : "_music"), status);
                activity.reloadCurrentDir();
            }
        });
    }
}

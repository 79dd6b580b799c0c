package com.jd.smart.fragment;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

/**
 * The server took the new sync setting of the ebook or music entry: it is saved for this user
 * and the root entries are shown again accordingly.
 */
class UserSettingResponse extends HttpCallBackListenerImpl {
    final TabJBoxFragment fragment;
    final Long type;
    final boolean status;

    UserSettingResponse(TabJBoxFragment fragment, Long type, boolean status) {
        this.fragment = fragment;
        this.type = type;
        this.status = status;
    }

    @Override
    public void onEnd(JSONObjectProxy resultJson) {
        JDBaseActivity.postToUiHandler(new Runnable() {
            @Override
            public void run() {
                String user = PreferenceUtil.getValue(fragment.activity, "pref_user", "user_name", "");
                String key = JDFile.CLOUD_EBOOK_ID.equals(type) ? "_ebook" : "_music";
                JDBaseActivity.savePreference(user + key, status);
                fragment.loadRootFileList();
            }
        });
    }
}

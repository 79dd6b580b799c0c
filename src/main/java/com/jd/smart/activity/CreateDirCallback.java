package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

/** The new folder was made in the folder shown: the folder is reloaded from the server. */
class CreateDirCallback extends HttpCallBackListenerImpl {
    final JBoxFileDetailActivity activity;

    CreateDirCallback(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEnd(JSONObjectProxy resultJson) {
        JDBaseActivity.postToUiHandler(new Runnable() {
            @Override
            public void run() {
                JDBaseActivity.hideLoading(activity);
                JDBaseActivity.showToast("创建成功");
                activity.reloadCurrentDir();
            }
        });
    }
}

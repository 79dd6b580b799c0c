package com.jd.smart.fragment;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

/**
 * Answer to "new folder" on the drive's root: the root list is reloaded from the server so the new
 * folder shows; the loading dialog opened by beforeRequest is closed either way.
 */
class CreateDirResponse extends HttpCallBackListenerImpl {
    final TabJBoxFragment fragment;

    CreateDirResponse(TabJBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEnd(JSONObjectProxy resultJson) {
        JDBaseActivity.postToUiHandler(new Runnable() {
            @Override
            public void run() {
                JDBaseActivity.hideLoading(fragment.activity);
                JDBaseActivity.showToast("创建成功");
                CacheInstance.setNeedRefresh(JDFile.getRootJDFile().getFileId());
                fragment.backToRootAndRefresh();
            }
        });
    }
}

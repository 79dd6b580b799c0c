package com.jd.smart.activity;

import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Confirm of "delete the selected files" in a folder: sends the prepared delete list, then drops
 * the files from the list and the cache and leaves edit mode.
 */
class DeleteFilesConfirmCallback implements View.OnClickListener {
    final JBoxFileDetailActivity activity;
    final JSONObject deleteJson;
    final PromptDialog dialog;
    final ArrayList<JDFile> files;

    DeleteFilesConfirmCallback(JBoxFileDetailActivity activity, JSONObject deleteJson, PromptDialog dialog,
                               ArrayList<JDFile> files) {
        this.activity = activity;
        this.deleteJson = deleteJson;
        this.dialog = dialog;
        this.files = files;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        JDBaseActivity.showLoading(activity);
        final ArrayList<JDFile> deleted = new ArrayList<JDFile>(files);
        CommonHttpUtils.post("https://gw.smart.example" + CommonConstant.URI_FILE_DELETE, deleteJson,
                new HttpCallBackListenerImpl() {
                    @Override
                    public void onEnd(JSONObjectProxy resultJson) {
                        JDBaseActivity.postToUiHandler(new Runnable() {
                            @Override
                            public void run() {
                                JDBaseActivity.hideLoading(activity);
                                for (JDFile file : deleted) {
                                    activity.fileAdapter.getAllData().remove(file);
                                    CacheInstance.deleteFile(file.getParentId(), file);
                                }
                                activity.fileAdapter.deleteFiles(deleted.size());
                                activity.exitEditMode();
                                activity.fileAdapter.notifyDataSetChanged();
                                activity.adapterStateListener.onSuccess();
                            }
                        });
                    }
                }, JDBaseActivity.refreshViewToken);
    }
}

package com.jd.smart.fragment;

import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.activity.PromptDialog;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Confirm of "delete the selected files": sends the prepared delete list, then drops the files
 * from the list and the cache and leaves edit mode; a list left empty shows the "no file" view, as
 * a load that finds no file does.
 */
class DeleteConfirmListener implements View.OnClickListener {
    final TabJBoxFragment fragment;
    final JSONObject deleteJson;
    final PromptDialog dialog;
    final ArrayList<JDFile> files;

    DeleteConfirmListener(TabJBoxFragment fragment, JSONObject deleteJson, PromptDialog dialog, ArrayList<JDFile> files) {
        this.fragment = fragment;
        this.deleteJson = deleteJson;
        this.dialog = dialog;
        this.files = files;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.beforeRequest(fragment.activity);
        final ArrayList<JDFile> deleted = new ArrayList<JDFile>(files);
        CommonHttpUtils.post("https://gateway.cloudbox.example" + CommonConstant.URI_FILE_DELETE, deleteJson,
                new HttpCallBackListenerImpl() {
                    @Override
                    public void onEnd(JSONObjectProxy resultJson) {
                        JDBaseActivity.postToUiHandler(new Runnable() {
                            @Override
                            public void run() {
                                JDBaseActivity.hideLoading(fragment.activity);
                                for (JDFile file : deleted) {
                                    fragment.fileListAdapter.getAllData().remove(file);
                                    CacheInstance.deleteFile(file.getParentId(), file);
                                }
                                fragment.fileListAdapter.deleteFiles(deleted.size());
                                fragment.exitEditMode();
                                fragment.fileListAdapter.notifyDataSetChanged();
                                fragment.adapterStateListener.onSuccess();
                            }
                        });
                    }
                }, JDBaseActivity.refreshViewToken);
    }
}

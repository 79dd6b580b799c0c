package com.jd.smart.activity;

import android.text.TextUtils;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DialogUtils;

import org.json.JSONObject;

/** The new name typed for the one selected file in a folder; the extension is kept. */
class RenameCallback implements DialogUtils.OnEditBackListener {
    final JBoxFileDetailActivity activity;
    final String ext;
    final JDFile file;

    RenameCallback(JBoxFileDetailActivity activity, String ext, JDFile file) {
        this.activity = activity;
        this.ext = ext;
        this.file = file;
    }

    @Override
    public void onEditBack(String value) {
        if (TextUtils.isEmpty(value)) {
            JDBaseActivity.showToast("名称不能为空");
            return;
        }
        final String newName = TextUtils.isEmpty(ext) ? value : value + "." + ext;
        if (activity.hasFileNamed(newName)) {
            JDBaseActivity.showToast("已存在同名文件");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("fileId", file.getFileId());
            json.put("parentId", file.getParentId());
            json.put("type", file.getType());
            json.put("fileName", newName);
        } catch (Exception e) {
            if (JLog.E)
                e.printStackTrace();
        }
        CommonHttpUtils.post("https://gw.smart.example" + CommonConstant.URI_FILE_RENAME, json,
                new HttpCallBackListenerImpl() {
                    @Override
                    public void onEnd(JSONObjectProxy resultJson) {
                        JDBaseActivity.postToUiHandler(new Runnable() {
                            @Override
                            public void run() {
                                file.setFileName(newName);
                                CacheInstance.setNeedRefresh(file.getParentId());
                                activity.exitEditMode();
                                activity.fileAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }, JDBaseActivity.refreshViewToken);
    }
}

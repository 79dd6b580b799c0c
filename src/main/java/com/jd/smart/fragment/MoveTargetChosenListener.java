package com.jd.smart.fragment;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.view.ChooseDirDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The folder chosen in the move dialog: the selected files are moved there on the server, then
 * the list is reloaded and edit mode left.
 */
class MoveTargetChosenListener implements ChooseDirDialog.OnChooseSuccessListener {
    final TabJBoxFragment fragment;

    MoveTargetChosenListener(TabJBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final JDFile selectFile) {
        ArrayList<JDFile> files = fragment.fileListAdapter.getSelectList();
        if (selectFile == null || files == null || files.isEmpty()) {
            return;
        }
        JSONObject moveJson = new JSONObject();
        try {
            JSONArray moveList = new JSONArray();
            for (JDFile file : files) {
                JSONObject fileJson = new JSONObject();
                fileJson.put("fileId", file.getFileId());
                fileJson.put("parentId", file.getParentId());
                fileJson.put("fileName", file.getFileName());
                fileJson.put("type", file.getType());
                moveList.put(fileJson);
            }
            moveJson.put("targetId", selectFile.getFileId());
            moveJson.put("moveList", moveList);
        } catch (Exception e) {
            if (JLog.E)
                e.printStackTrace();
        }
        fragment.beforeRequest(fragment.activity);
        CommonHttpUtils.post("https://gateway.cloudbox.example" + CommonConstant.URI_FILE_MOVE, moveJson,
                new HttpCallBackListenerImpl() {
                    @Override
                    public void onEnd(JSONObjectProxy resultJson) {
                        JDBaseActivity.postToUiHandler(new Runnable() {
                            @Override
                            public void run() {
                                JDBaseActivity.hideLoading(fragment.activity);
                                CacheInstance.setNeedRefresh(selectFile.getFileId());
                                fragment.exitEditMode();
                                fragment.backToRootAndRefresh();
                            }
                        });
                    }
                }, JDBaseActivity.refreshViewToken);
    }
}

package com.jd.smart.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.utils.FileType;
import com.weltetia.cloud.jbox.utils.SizeUtils;

import java.io.File;

/**
 * Messages of the folder page: 4 redraws the list after a cached load, and the open-file
 * download reports 101 progress, 102 completed (the file opens) and 100 error.
 */
class UiMessageHandler extends Handler {
    final JBoxFileDetailActivity activity;

    UiMessageHandler(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                if (activity.fileAdapter != null) {
                    activity.fileAdapter.notifyDataSetChanged();
                }
                break;
            case 100:
                if (isOpening(msg.obj)) {
                    activity.downloadDialog.dismiss();
                    JDBaseActivity.showToast("下载失败");
                }
                break;
            case 101:
                if (isOpening(msg.obj) && activity.progressBar != null) {
                    JDFile file = (JDFile) msg.obj;
                    long total = file.getFileLength() == null ? 0 : file.getFileLength();
                    long done = file.getDownloadedLength() == null ? 0 : file.getDownloadedLength();
                    if (total > 0) {
                        activity.progressBar.setProgress((int) (done * 100 / total));
                    }
                    activity.remainText.setText("正在加载 (" + SizeUtils.changByteSizeToString(done)
                            + "/" + SizeUtils.changByteSizeToString(total) + ")");
                }
                break;
            case 102:
                if (isOpening(msg.obj)) {
                    activity.downloadDialog.dismiss();
                    File local = activity.selectedFile.getSaveFile();
                    if (local != null && local.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(local), FileType.getMimeType(local.getName()));
                        try {
                            activity.startActivity(Intent.createChooser(intent, null));
                        } catch (Exception e) {
                            JDBaseActivity.showToast("无法打开此文件");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isOpening(Object obj) {
        return obj instanceof JDFile && activity.selectedFile != null && activity.downloadDialog != null
                && activity.downloadDialog.isShowing() && activity.selectedFile.equals(obj);
    }
}

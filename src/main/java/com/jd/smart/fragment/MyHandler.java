package com.jd.smart.fragment;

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
 * The drive tab's messages: 1 marks the first show done, 4 redraws after the list/grid switch,
 * and the open-file download reports 101 progress, 102 completed (the file opens) and 100 error.
 */
class MyHandler extends Handler {
    final TabJBoxFragment fragment;

    MyHandler(TabJBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                TabJBoxFragment.initialized = true;
                break;
            case 4:
                if (fragment.fileListAdapter != null) {
                    fragment.fileListAdapter.notifyDataSetChanged();
                }
                break;
            case 100:
                if (isOpening(msg.obj)) {
                    if (fragment.downloadDialog != null) {
                        fragment.downloadDialog.dismiss();
                    }
                    JDBaseActivity.showToast("下载失败");
                }
                break;
            case 101:
                if (isOpening(msg.obj) && fragment.downloadProgressBar != null) {
                    JDFile file = (JDFile) msg.obj;
                    long total = file.getFileLength() == null ? 0 : file.getFileLength();
                    long done = file.getDownloadedLength() == null ? 0 : file.getDownloadedLength();
                    if (total > 0) {
                        fragment.downloadProgressBar.setProgress((int) (done * 100 / total));
                    }
                    fragment.downloadRemainView.setText("正在加载 (" + SizeUtils.changByteSizeToString(done)
                            + "/" + SizeUtils.changByteSizeToString(total) + ")");
                }
                break;
            case 102:
                if (isOpening(msg.obj)) {
                    if (fragment.downloadDialog != null) {
                        fragment.downloadDialog.dismiss();
                    }
                    File local = fragment.selectedFile.getSaveFile();
                    if (local != null && local.exists() && fragment.activity != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(local), FileType.getMimeType(local.getName()));
                        try {
                            fragment.startActivity(Intent.createChooser(intent, null));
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

    /** Only the file opened from this tab (the download dialog's file) is followed here. */
    private boolean isOpening(Object obj) {
        return obj instanceof JDFile && fragment.selectedFile != null
                && fragment.downloadDialog != null && fragment.downloadDialog.isShowing()
                && fragment.selectedFile.equals(obj);
    }
}

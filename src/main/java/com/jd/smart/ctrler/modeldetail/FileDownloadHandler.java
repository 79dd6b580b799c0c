package com.jd.smart.ctrler.modeldetail;

import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.http.FileAsyncHttpResponseHandler;
import com.jd.smart.log.JdLog;

import java.io.File;

import org.apache.http.Header;

class FileDownloadHandler extends FileAsyncHttpResponseHandler {
    final ModelDetailCache owner;

    FileDownloadHandler(ModelDetailCache controller, File file) {
        super(file);
        this.owner = controller;
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, Throwable arg2, File arg3) {
        JdLog.logAndPersist("DOWNLOADTASK", arg2.getMessage() + "");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        ModelDetailActivity.hideLoading(owner.activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        ModelDetailActivity.showLoading(owner.activity);
    }

    @Override
    public void onSuccess(int arg0, Header[] arg1, File arg2) {
        if (arg0 == 200 && arg2.exists()) {
            if (owner.listener != null) {
                owner.listener.onFileReady(arg2.getAbsolutePath());
            }
            JdLog.logAndPersist("DOWNLOADTASK", arg2.getAbsolutePath()
                    + " len = " + arg2.length());
        }
    }
}

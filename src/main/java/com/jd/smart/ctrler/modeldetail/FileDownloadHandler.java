/*
 * Downloads a script file into the target that ModelDetailCache.downloadScript picked, showing the
 * activity's loading indicator during the transfer. On status 200 with an existing file, the
 * cache's listener receives its absolute path and the path and size are logged; failures are only
 * logged.
 */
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
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        // Appending an empty string makes a null throwable message log as text.
        JdLog.logAndPersist("DOWNLOADTASK", throwable.getMessage() + "");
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
    public void onSuccess(int statusCode, Header[] headers, File file) {
        if (statusCode == 200 && file.exists()) {
            if (owner.listener != null) {
                owner.listener.onFileReady(file.getAbsolutePath());
            }
            JdLog.logAndPersist("DOWNLOADTASK", file.getAbsolutePath()
                    + " len = " + file.length());
        }
    }
}

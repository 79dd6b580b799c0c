package com.jd.smart.activity.adddevice;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;

import java.io.File;

/** Deletes a pending configuration record once the backend took it; on failure it stays for the next start. */
class UploadCallback extends TextResponseHandler {
    final WifiConfigUploader owner;
    final File uploadFile;

    UploadCallback(WifiConfigUploader owner, File uploadFile) {
        this.owner = owner;
        this.uploadFile = uploadFile;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        owner.deleteUploadedFile(uploadFile);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logDebug("WifiConfigInfoUploadUtil", uploadFile.getName() + " 上传失败,下次启动再传");
    }
}

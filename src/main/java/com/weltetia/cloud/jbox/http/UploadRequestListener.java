package com.weltetia.cloud.jbox.http;

import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

/**
 * An upload followed in request terms: the executor's per-file progress calls arrive as start,
 * progress, cancel (stop or pause), finished (with returnCode 0 and the server's file id) or error.
 * It is a HttpTransmissionListener, the one kind SocketUploadExcutor uploads with.
 */
public abstract class UploadRequestListener implements HttpTransmissionListener {

    public abstract void onRequestStart();

    public abstract void onRequestCancel();

    public abstract void onRequestProgress(int total, int downloaded);

    public abstract void onRequestFinished(JSONObjectProxy responseMessage);

    public abstract void onError(Exception exception);

    @Override
    public void onStart(JDFile file) {
        onRequestStart();
    }

    @Override
    public void onProgress(JDFile file) {
        onRequestProgress(file.getFileLength().intValue(), (int) file.getUploadedLength());
    }

    @Override
    public void onCompleted(JDFile jdFile) {
        JSONObjectProxy result = new JSONObjectProxy();
        try {
            result.put("returnCode", 0);
            if (jdFile != null) {
                result.put("fileId", jdFile.getFileId());
            }
        } catch (Exception e) {
            onError(e);
            return;
        }
        onRequestFinished(result);
    }

    @Override
    public void onStop(JDFile file) {
        onRequestCancel();
    }

    @Override
    public void onPause(JDFile file) {
        onRequestCancel();
    }

    @Override
    public void onError(JDFile file, int errorCode, String errorInfo) {
        onError(new Exception("upload failed: " + (file == null ? "" : file.getFileName())));
    }
}

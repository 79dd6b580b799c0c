package com.weltetia.cloud.jbox.http;

import com.weltetia.cloud.jbox.domain.JDFile;

/**
 * Progress callbacks for one file transfer, each given the JDFile it concerns.
 */
public interface HttpTransmissionListener {
    /**
     * 开始分配子任务
     * @param jdFile
     */
    void onStart(JDFile jdFile);

    /**
     * 传输处理中
     * @param jdFile
     */
    void onProgress(JDFile jdFile);

    /**
     * 传输完成
     * @param jdFile
     */
    void onCompleted(JDFile jdFile);

    /**
     * 任务执行出错
     * @param jdFile
     * @param errorCode
     * @param errorInfo
     */
    void onError(JDFile jdFile, int errorCode, String errorInfo);

    /**
     * 任务停止
     * @param jdFile
     */
    void onStop(JDFile jdFile);

    /**
     * 任务暂停
     * @param jdFile
     */
    void onPause(JDFile jdFile);
}

/*
 * Declares service callbacks for server return codes, plus ready, start, stop and error
 * notifications.
 */
package com.zalnolio.smartsdk.connect;

/**
 * 类StatusListener.java的实现描述：service相关监听
 *
 */

public interface StatusListener {

    /**
     * onReturnMessage. 这是一个通知函数，用来通知服务器回传的一些信息
     *
     * @param code 信息码
     */
    void onReturnMessage(short code);

    void onReady();

    void onStart();

    void onStop();

    void onError();

}

package com.jd.smart.activity;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;

/**
 * 商城消息标为已读的结果只记日志。
 */
class ReadMsgCallback extends TextResponseHandler {
    final SmartShopActivity activity;

    ReadMsgCallback(SmartShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        JdLog.logAndPersist("SmartShopActivity", "readedMsgByTypes " + response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        JdLog.logAndPersist("SmartShopActivity", "readedMsgByTypes failed " + statusCode);
    }
}

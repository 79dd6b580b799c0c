/*
 * Main-thread contract for polling: onStart once, then onResult and onFinish for each round.
 */
package com.jd.smart.activity.gateaway.util;

import java.util.List;

public interface DeviceListCallback<T> {
    // 当接收到命令服务器轮询返回的结果时被调用，调用在主线程
    void onResult(final List<T> devices);
    // 轮询开始时被调用一次，调用在主线程
    void onStart();
    // 本轮查询周期完成，调用在主线程
    void onFinish();
}

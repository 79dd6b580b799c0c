package com.branoro.msmartsdk.middleware.third.configure.msc;

import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/**
 * Starts and resets MSC-mode setup; progress and the final device arrive through the callback.
 */
public interface IAddMSCDeviceManager extends IReset{

    /**
     * <pre>
     * 功能说明： 启动MSC模式配网
     * @param ssid 要配网的设备的wifi热点名称
     * @param routerSsid 要配网的无线路由的ssid
     * @param routerPassword 要配网的无线路由的密码
     * @param routerBSSID 要配网的无线路由的BSSID;不是必需参数
     * @param configureCallback 回调函数，通知配网进度以及最终的配网结果
     * </pre>
     */
    void startConfigure(String ssid, String routerSsid, String routerPassword, String routerBSSID, RequestCallback<Bundle> configureCallback);

}

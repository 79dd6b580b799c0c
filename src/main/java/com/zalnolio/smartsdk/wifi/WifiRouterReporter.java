package com.zalnolio.smartsdk.wifi;

import com.zalnolio.smartsdk.bean.WifiRouterBean;
import com.zalnolio.smartsdk.utils.SdkLog;

/**
 * Keeps the last report of the phone's network and router (WifiRouterInfoThread, run as the
 * broker is asked).
 */
public class WifiRouterReporter {

    private static WifiRouterReporter instance;
    private WifiRouterBean last;

    public static synchronized WifiRouterReporter getInstance() {
        if (instance == null) {
            instance = new WifiRouterReporter();
        }
        return instance;
    }

    public synchronized void report(WifiRouterBean bean) {
        last = bean;
        SdkLog.debug("router report " + bean.getNetworkType());
    }
}

package com.jd.smart.utils.bind;

import com.jd.smart.jdlink.JDConfig;

class WifiConfigLoop implements Runnable {
    final WifiConfigManager host;

    WifiConfigLoop(WifiConfigManager host) {
        this.host = host;
    }

    @Override
    public void run() {
        while (host.running) {
            JDConfig.getInstance().loop(host.handle);
        }
    }
}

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
            // release() takes the same lock, so no round runs on a handle it has released
            synchronized (host) {
                if (host.running) {
                    JDConfig.getInstance().loop(host.handle);
                }
            }
        }
    }
}

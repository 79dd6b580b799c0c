/*
 * Discovery only: start and stop just run and end the scanner and send no Wi-Fi credentials;
 * ConfigFactory uses it for type 1903.
 */
package com.jd.smart.jdlink.config;

import com.jd.smart.log.JdLog;

public class WifiScanConfig extends ConfigBase {
    @Override
    public void start() {
        JdLog.logAndPersist("WiFiConfig", "only start scan");
        this.startScan();
    }

    @Override
    public void stop(){
        JdLog.logAndPersist("WiFiConfig", "only stop scan");
        this.stopScan();
    }
}

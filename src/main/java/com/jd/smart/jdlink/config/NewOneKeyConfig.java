/*
 * Starts the WifiConfigManager broadcast with the home SSID, password and product secret key, and
 * runs device discovery alongside it; stop releases the manager and ends discovery.
 */
package com.jd.smart.jdlink.config;

import com.jd.smart.utils.bind.WifiConfigManager;

public class NewOneKeyConfig extends ConfigBase {

    @Override
    public void start() {
        log("开始星云新一键配置");
        WifiConfigManager.getInstance().startWifiConfig(this.params.wifi_ssid, this.params.wifi_password, this.params.productModel.getSecret_key());
        this.startScan();
    }

    @Override
    public void stop(){
        WifiConfigManager.getInstance().release();
        this.stopScan();
    }
}

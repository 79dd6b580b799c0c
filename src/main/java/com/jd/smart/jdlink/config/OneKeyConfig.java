/*
 * One-key provisioning. start posts the network and product details to a rule service and begins
 * discovery at once, without waiting for the reply. When the reply arrives, OneKeyResponseHandler
 * passes its payload to startSending, which runs OneKeyConfigTask to broadcast it. stop cancels
 * that task and the discovery.
 */
package com.jd.smart.jdlink.config;

import android.text.TextUtils;

import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class OneKeyConfig extends ConfigBase {
    private AsyncTask<Void, Void, Void> task;
    /**
     * Volatile so that a reply handled after stop() sees the flag and starts no task.
     */
    private volatile boolean stopped;

    void startSending(byte[] data) {
        if (stopped) {
            return;
        }
        task = new OneKeyConfigTask(this, data);
        task.execute();
    }

    @Override
    public void start() {
        stopped = false;
        log("开始星云一键配置");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bssid", this.params.wifi_bssid);//wifi基站名称 wifi的mac地址
        params.put("config_type", this.params.productModel.getConfig_type());
        params.put("pro_uuid", this.params.productModel.getProduct_uuid());
        params.put("ssid", this.params.wifi_ssid);//wi-fi名称
        String uid = this.params.mac_id;
        // mac_id comes from params.mac_id when that is non-empty, otherwise from deviceId for
        // config type 1105 only; any other case leaves the key out.
        if(!TextUtils.isEmpty(uid)) {
            params.put("mac_id", uid);
        }else if("1105".equals(this.params.productModel.getConfig_type())){
            params.put("mac_id",this.params.deviceId);
        }
        params.put("pass", this.params.wifi_password);//wi-fi密码 可能为空
        HttpUtils.post("https://gateway.example/c/service/getRule",
                HttpUtils.buildParams(params), new OneKeyResponseHandler(this));

        this.startScan();

    }

    @Override
    public void stop(){
        stopped = true;
        if(task != null) {
            task.cancel();
        }

       this.stopScan();
    }
}

/*
 * Soft-AP provisioning driven by a broadcast receiver. start() registers it and, unless the home
 * SSID is itself a device hotspot, scans for one. A scan result naming a matching hotspot sets
 * connecting and joins it as an open network. The connectivity broadcast for that SSID calls
 * JDLinkSender.notifyConnected, with this object as the SoftApCallback for sendData and onResult.
 * onResult switches back to the home network, and the broadcast for the home SSID clears
 * connecting and starts device discovery.
 */
package com.jd.smart.jdlink.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.jdlink.JDLinkSoftAp;
import com.jd.smart.jdlink.softap.JDLinkSender;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.WifiUtils;

import java.util.List;

// 搜索设备热点(JYAP开头)并连接，连回家庭网络后开始发现设备
public class SoftApWifiConfig extends ConfigBase implements JDLinkSender.SoftApCallback {
    /**
     * SSID of the device hotspot found by a scan; once it is set, later scan results are ignored.
     */
    private String targetSsid;
    private boolean stopped;
    private boolean connecting = false;
    private boolean searching = false;
    /**
     * Scans issued since the last match; startWifiScan stops issuing them after ten.
     */
    private int scanCount = 0;
    private boolean registered = false;
    /**
     * Makes notifyConnected run once per hotspot connection; each new Wi-Fi scan resets it.
     */
    private boolean softApBound = false;
    private JDLinkSoftAp softAp;
    private WifiManager wifiManager;
    private ConnectionReceiver receiver;
    private IntentFilter intentFilter;

    public SoftApWifiConfig() {
        super();
        wifiManager = (WifiManager) JDApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        receiver = new ConnectionReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("android.net.conn.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.WIFI_STATE_CHANGED");
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        softAp = JDLinkSoftAp.getInstance();
    }

    private class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION
                    .equals(intent.getAction())) {
                NetworkInfo info = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Only acts while a hotspot join is in progress; connecting stays true from the
                // match until the home network comes back.
                if (info != null && connecting) {
                    if(stopped) {
                       return;
                    }
                    // Extra info is matched against the quoted SSID, the same form connectToTarget
                    // writes into WifiConfiguration.
                    if (("\"" + targetSsid + "\"").equals(info.getExtraInfo())) {
                        JdLog.logAndPersist("JDSoftApConfig", "成功连接到AP：" + targetSsid);
                        log("成功连接到AP：" + targetSsid);
                        if (!softApBound) {
                            JDLinkSender.notifyConnected(SoftApWifiConfig.this, softAp);
                            softApBound = true;
                        }
                    } else if (("\"" + params.wifi_ssid + "\"").equals(info.getExtraInfo())) {
                        connecting = false;
                        JdLog.logAndPersist("JDSoftApConfig", "成功连接到家庭网络：" + params.wifi_ssid);
                       onConnected();
                    }
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                // Ignored once a hotspot is chosen, when no search is running, or after stop().
                if (!TextUtils.isEmpty(targetSsid)) {
                    return;
                }
                if (!searching) {
                    return;
                }
                if(stopped) {
                    return;
                }
                boolean found = false;
                List<ScanResult> result = wifiManager.getScanResults();
                for (ScanResult s : result) {
                    if (isTargetSsid(s.SSID)) {
                        targetSsid = s.SSID;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    scanCount = 0;
                    connecting = true;
                    searching = false;
                    JdLog.logAndPersist("JDSoftApConfig", "找到目标AP " + targetSsid);
                    log("找到目标AP " + targetSsid);
                    connectToTarget();
                } else {
                    // No match yet: scan again; after ten attempts no more scans are issued and
                    // the search just waits.
                    startWifiScan();
                }
            }
        }
    }

    /**
     * A target SSID is "JYAP", then 8 bytes, then 6 bytes that must equal the product uuid. For
     * "JYAP" + 8 chars + "abcdef", characters 12 to 17 give "abcdef". An SSID shorter than 18
     * bytes makes arraycopy throw, which yields false.
     */
    private boolean isTargetSsid(String ssid) {
        boolean result = false;
        if (ssid.startsWith("JYAP")) {
            //从SSID解析产品uuid
            try {
                byte[] data = ssid.substring(4, ssid.length()).getBytes();
                byte[] did = new byte[8];
                System.arraycopy(data, 0, did, 0, did.length);
                byte[] domain = new byte[6];
                System.arraycopy(data, did.length, domain, 0, domain.length);
                String domainString = new String(domain, "UTF-8");
                result = params.productModel.getProduct_uuid().equals(domainString);
                JdLog.logAndPersist("JDSoftApConfig", domainString);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Increments before checking, so counts 1 to 10 trigger a scan and the eleventh call issues
     * none; only a match resets the count.
     */
    private void startWifiScan() {
        softApBound = false;
        scanCount++;
        if (scanCount < 11) {
            wifiManager.startScan();
        }
    }

    /**
     * Joins the hotspot as an open network. The quoted SSID with KeyMgmt.NONE is added and saved.
     * After a disconnect, the first configured entry with that SSID is enabled with disableOthers
     * true, which moves the phone off the home network.
     */
    private void connectToTarget() {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + targetSsid + "\"";
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int id = w.addNetwork(conf);
        boolean result = w.saveConfiguration();
        JdLog.logAndPersist("JDSoftApConfig", "addNetwork " + id);
        log("addNetwork " + id);
        log("save " + result);
        JdLog.logAndPersist("JDSoftApConfig", "save " + result);
        List<WifiConfiguration> list = w.getConfiguredNetworks();
        boolean enabled = false;
        for (WifiConfiguration c : list) {
            if (c.SSID != null && c.SSID.equals("\"" + targetSsid + "\"")) {
                w.disconnect();
                log("id  " + c.networkId);
                JdLog.logAndPersist("JDSoftApConfig", "id  " + c.networkId);
                enabled = w.enableNetwork(c.networkId, true);
                log("enable  " + enabled);
                JdLog.logAndPersist("JDSoftApConfig", "enable  " + enabled);
                break;
            }
        }
    }

    private void onConnected() {
        JdLog.logAndPersist("JDSoftApConfig", "开始发现");
        startScan();
    }

    @Override
    public void start() {
        stopped = false;
        // The receiver is registered only on the first start; later calls only clear stopped.
        if (!registered) {
            registered = true;
            context.registerReceiver(receiver, intentFilter);
            // When the home SSID is itself a matching hotspot, no search runs.
            if (!isTargetSsid(this.params.wifi_ssid)) {
                JdLog.logAndPersist("JDSoftApConfig", "查找wifi");
                searching = true;
                startWifiScan();
            }
        }
    }

    @Override
    public void stop() {
        stopped = true;
        if (receiver != null) {
            // unregisterReceiver runs once; receiver is nulled so a second stop() skips it.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        this.stopScan();
    }

    @Override
    public void sendData(byte[] data) {
        if(stopped) {
            return;
        }
        // The target is the current DHCP gateway as an IP string; the home SSID and password go
        // with the data.
        JDLinkSender.send(this, data, NumberUtils.intToIp(wifiManager.getDhcpInfo().gateway), new String[]{this.params.wifi_ssid, this.params.wifi_password}, softAp);
    }

    @Override
    public void onResult(boolean success) {
        if(stopped) {
            return;
        }
        // Whether it succeeded or failed, the saved home network is re-enabled with disableOthers
        // true when it is found; its connectivity broadcast then starts discovery through the
        // receiver.
        Toast.makeText(context, "配网" + (success ? "成功" : "失败"), Toast.LENGTH_SHORT).show();
        WifiConfiguration configuration = WifiUtils.findConfiguration(this.params.wifi_ssid);
        if (configuration != null) {
            wifiManager.enableNetwork(configuration.networkId, true);
        }
    }
}

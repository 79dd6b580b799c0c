/*
 * Runs a bound Android service that connects to access points, fetches scan results and turns
 * Wi-Fi on, and reports each outcome through a ResultCallback. Public calls check their arguments
 * and Wi-Fi state on the caller's thread. Valid requests are posted as runnables to one
 * HandlerThread, so queued requests run one after another. The runnables and the broadcast
 * receiver are each handed this service, and they share its package-private flags, callbacks and
 * retry data. Completion paths such as handleScanResults and retryConnect call notify on lock, and
 * cancelAllCalls notifies once per counted call. Timeouts are one-shot alarms whose broadcasts
 * reach the same receiver, because onCreate registers their actions alongside the system Wi-Fi
 * actions.
 */
package com.branoro.ai.binddevice.sdk.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.branoro.ai.binddevice.sdk.datas.BindErrorCode;
import com.branoro.ai.binddevice.sdk.utility.ByteUtils;
import com.branoro.ai.binddevice.sdk.utility.Logger;
import com.branoro.ai.binddevice.sdk.utility.SecurityType;

import java.util.Calendar;
import java.util.List;

public class WifiManagerService extends Service
{
    // WiFi广播接收器
    private BroadcastReceiver receiver;

    public WifiManagerService()
    {
        // The receiver is built here but is only registered in onCreate and unregistered in
        // onUnbind.
        receiver = new WifiStateReceiver(this);
    }

    /**
     * 取消定时器
     */
    private void cancelAlarm(String paramString, int paramInt)
    {
        // Builds a PendingIntent equal to the one startAlarm made, with the same action and
        // request code, so AlarmManager can match it and cancel it; a different code would leave
        // the alarm armed.
        Logger.debug("WifiManagerService", "cancel alarm time : " + paramString);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(
                PendingIntent.getBroadcast(this,
                        paramInt,
                        new Intent(paramString),
                        PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * 启动定时器
     *
     * @param action    定时器响应的动作
     * @param requestId 附加请求ID
     * @param millis    延时(毫秒)
     */
    private void startAlarm(String action, int requestId, int millis)
    {
        Logger.debug("WifiManagerService", "start alarm time : " + action);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same action and request
        // code, so at most one alarm per pair stays pending.
        PendingIntent pi = PendingIntent.getBroadcast(this, requestId, new Intent(action),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Fires once at wall-clock now plus millis and wakes the device; a connect started at time
        // T ms fires its timeout at T + 30000.
        am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + millis, pi);
    }

    /**
     * 配置并连接AP
     *
     * @param apInfo   要连接的AP
     * @param password AP密码
     * @return 是否已开始连接
     */
    boolean configureAndConnect(ScanResult apInfo, String password)
    {
        // Null input returns false before any saved network is removed.
        if (apInfo == null || password == null)
        {
            return false;
        }

        boolean bRet = false;
        WifiConfiguration wifiConfig;
        String ssid = apInfo.SSID;

        // Saved entries hold the SSID in quotes, so the match below uses the quoted form, and
        // every matching entry is removed so the new configuration is the only one for this SSID;
        // a null list skips removal.
        List<WifiConfiguration> listSavedNetWorks = wifiManager.getConfiguredNetworks();
        if (listSavedNetWorks != null)
        {
            for (WifiConfiguration nw : listSavedNetWorks)
            {
                if (('"' + ssid + '"').equals(nw.SSID))
                {
                    wifiManager.removeNetwork(nw.networkId);
                }
            }
        }
        String networkSSID = apInfo.SSID;
        // The security type picks the branch below, which fills in the key material and cipher
        // sets.
        SecurityType securityType = ByteUtils.getSecurityType(apInfo);
        wifiConfig = new WifiConfiguration();

        // The BitSets are cleared so only the bits set by the chosen branch apply.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        // Android expects a plain-text SSID wrapped in double quotes, so an SSID of MyAP is stored
        // with a quote on each side.
        wifiConfig.SSID = '"' + networkSSID + '"';

        switch (securityType)
        {
            case NONE:
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case WEP:
                // The password is quoted and stored in the first WEP key slot.
                wifiConfig.wepKeys[0] = '"' + password + '"';
                wifiConfig.hiddenSSID = true;
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                // Transmission uses key slot 0, which is where the password was stored.
                wifiConfig.wepTxKeyIndex = 0;
                break;

            case WPA:
                // A pre-shared key in quotes is treated as an ASCII passphrase.
                wifiConfig.preSharedKey = '"' + password + '"';
                wifiConfig.hiddenSSID = false;
                wifiConfig.status = WifiConfiguration.Status.ENABLED;
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                // Both RSN and WPA are allowed, so WPA and WPA2 access points are accepted with
                // either TKIP or CCMP.
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                break;

            default:
                wifiConfig = null;
                break;
        }

        if (wifiConfig == null)
        {
            Logger.error("WifiManagerService", "end connect null！");
        }
        else
        {
            //触发连接
            int iNetWorkID = wifiManager.addNetwork(wifiConfig);
            // addNetwork returns -1 when the system rejects the configuration.
            if (-1 != iNetWorkID)
            {
                // Passing true disables the other configured networks so the device tries this
                // one.
                bRet = wifiManager.enableNetwork(iNetWorkID, true);
                Logger.info("WifiManagerService", "end connect bRet : " + bRet);

                // Only a started attempt arms the 30-second timeout; request code 123 pairs it
                // with the cancel calls in cleanConnectInfo and retryConnect.
                if (bRet)
                {
                    // 连接超时定时器: 30秒
                    startAlarm("wifi_connect_timeout.action", 123, 30000);
                }
            }
            else
            {
                Logger.error("WifiManagerService", "end connect false!");
            }
        }

        // false covers a rejected addNetwork, a failed enableNetwork, and a null configuration.
        return bRet;
    }

    // 连接状态
    boolean connecting;

    // 要连接的AP
    ScanResult connectResult;

    // 重试次数
    int retryCount;

    // 连接密码
    String connectPassword;

    // 状态变化标志
    boolean stateFlag;

    // 连接回调
    ResultCallback<Void> connectCallback;

    /**
     * Set by markScanning and cleared by cleanScanInfo; handleScanResults ignores scan broadcasts
     * while it is false.
     */
    boolean scanning;

    // 扫描回调
    ResultCallback<List<ScanResult>> scanCallback;

    // Wifi状态改变回调
    ResultCallback<Void> wifiStateCallback;


    // 开关changing
    boolean wifiStateChanging;

    // WiFi 管理器
    WifiManager wifiManager;

    // 用于调用相应函数
    private final HandlerThread handlerThread = new HandlerThread("WifiManagerService.Interface");
    /**
     * Created in onCreate on handlerThread's looper; connectAp, getScanResult and setWifiEnabled
     * post their work here, so that work runs off the caller's thread in posting order.
     */
    private Handler handler;

    // 当前调用数目
    int numberOfCalls;

    // 多调用等待锁
    final Object lock = new Object();

    // ConnectivityManager
    private ConnectivityManager connectivityManager;


    /**
     * Returns connection info only when Wi-Fi is on and the active network is a connected Wi-Fi
     * network, otherwise null.
     */
    public final WifiInfo getWifiInfo()
    {
        if (this.wifiManager.isWifiEnabled() && isConnectedToWifi())
        {
            return this.wifiManager.getConnectionInfo();
        }

        return null;
    }

    /**
     * 连接AP
     */
    public final void connectAp(final ScanResult apInfo, String password, ResultCallback<Void> callBack)
    {
        ByteUtils.checkNotNull(callBack, "getScanResult: callBack");
        // Invalid arguments and disabled Wi-Fi are reported through the callback on the caller's
        // thread, and only valid requests reach the handler thread.
        if (apInfo == null || password == null)
        {
            Logger.error("WifiManagerService", "connect ap failed : " + BindErrorCode.CONNECT_AP_PARAMS_INVALID);
            ByteUtils.notifyFailure(callBack, BindErrorCode.CONNECT_AP_PARAMS_INVALID);
        }
        else if (!this.wifiManager.isWifiEnabled())
        {
            Logger.error("WifiManagerService", "connect ap failed : " + BindErrorCode.WIFI_DISABLED);
            ByteUtils.notifyFailure(callBack, BindErrorCode.WIFI_DISABLED);
        }
        else
        {
            // The runnable gets the service, callback, AP and password, and the connect work runs
            // later on handlerThread.
            this.handler.post(new ConnectRunnable(this, callBack, apInfo, password));
        }
    }

    /**
     * 返回扫描结果
     */
    public final void getScanResult(ResultCallback<List<ScanResult>> callBack)
    {
        ByteUtils.checkNotNull(callBack, "getScanResult: callBack");

        // Scanning needs Wi-Fi on, so a disabled radio fails at once through the callback.
        if (!this.wifiManager.isWifiEnabled())
        {
            Logger.error("WifiManagerService", "connect ap failed : " + BindErrorCode.WIFI_DISABLED);
            ByteUtils.notifyFailure(callBack, BindErrorCode.WIFI_DISABLED);
        }
        else
        {
            this.handler.post(new ScanRunnable(this, callBack));
        }
    }

    /**
     * 打开Wifi
     */
    public final void setWifiEnabled(boolean isOpen, ResultCallback<Void> callBack)
    {
        ByteUtils.checkNotNull(callBack, "set wifi enabled : callBack");
        boolean cur = wifiManager.isWifiEnabled();

        // When Wi-Fi is already on, success is reported at once and nothing is posted.
        if (true == cur)
        {
            ByteUtils.notifySuccess(callBack, null);
        }
        else
        {
            // The runnable is created with true, so this path only switches Wi-Fi on.
            this.handler.post(new WifiEnableRunnable(this, true, callBack));
        }
    }

    /**
     * 判断连接是否是WI-FI
     */
    public final boolean isConnectedToWifi()
    {
        if (!wifiManager.isWifiEnabled())
        {
            return false;
        }
        else
        {
            // A null active network, meaning no connectivity, gives false, as does any active
            // network that is not TYPE_WIFI or not connected.
            NetworkInfo curNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            return curNetworkInfo != null
                    && curNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && curNetworkInfo.isConnected();
        }
    }

    /**
     * 取消全部调用
     */
    public final void cancelAllCalls()
    {
        // notify requires holding lock, and each notify wakes at most one thread waiting on lock,
        // so with numberOfCalls = 3 up to three waiters resume.
        synchronized (this.lock)
        {
            Logger.debug("WifiManagerService", "start clean : mNumberOfCalls = " + numberOfCalls);

            for (int i = 0; i < this.numberOfCalls; i++)
            {
                this.lock.notify();
            }
        }

        Logger.debug("WifiManagerService", "all info has been cleaned");
    }

    // 扫描超时定时器: 15秒
    void startScanTimeoutAlarm(String action)
    {
        // Request code 124 matches the one cleanScanInfo passes to cancelAlarm with the scan
        // timeout action.
        startAlarm(action, 124, 15000);
    }

    boolean markConnecting()
    {
        connecting = true;
        return true;
    }

    /**
     * 清除连接AP的信息
     */
    void cleanConnectInfo()
    {
        // Decrements numberOfCalls, resets all connect state and cancels the connect timeout, so
        // no timeout stays pending after the call ends.
        numberOfCalls--;
        connecting = false;
        connectCallback = null;
        retryCount = 0;
        connectResult = null;
        connectPassword = null;
        cancelAlarm("wifi_connect_timeout.action", 123);
        Logger.debug("WifiManagerService", "clean connect ap info");
    }

    boolean markScanning()
    {
        scanning = true;
        return true;
    }

    /**
     * 清除扫描信息
     */
    void cleanScanInfo()
    {
        // Mirrors cleanConnectInfo for scans: it decrements numberOfCalls, drops the callback and
        // cancels the 15-second scan alarm.
        numberOfCalls--;
        scanning = false;
        scanCallback = null;
        cancelAlarm("wifi_scan_timeout.action", 124);
        Logger.debug("WifiManagerService", "clean get scanResult info");
    }

    boolean markWifiStateChanging()
    {
        wifiStateChanging = true;
        return true;
    }

    /**
     * 清除Wifi开关信息
     */
    void cleanWifiStateInfo()
    {
        // No alarm is cancelled here, because this class arms no timeout for Wi-Fi state changes.
        numberOfCalls--;
        wifiStateChanging = false;
        wifiStateCallback = null;
        Logger.debug("WifiManagerService", "clean change wifi state info");
    }

    /**
     * 处理扫描结果并唤醒等待的调用
     */
    void handleScanResults()
    {
        synchronized (lock)
        {
            // Scan broadcasts that arrive while no scan was requested are ignored.
            if (scanning)
            {
                Logger.debug("WifiManagerService", " start handle scan result ");
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult scanResult : scanResults)
                {
                    Logger.debug("WifiManagerService", "get scan result : " + ByteUtils.describeScanResult(scanResult));
                }
                // The callback gets the full list before one waiter on lock is woken.
                ByteUtils.notifySuccess(scanCallback, scanResults);
                lock.notify();
            }
        }
    }

    /**
     * 连接超时后重试, 最多重试2次
     */
    void retryConnect()
    {
        // Starting from retryCount 0, the first timeout retries and sets it to 1, the second
        // retries and sets it to 2, and the third reports CONNECT_AP_TIMEOUT; that gives one
        // attempt plus two retries, each allowed 30 seconds.
        if (retryCount >= 2)
        {
            synchronized (lock)
            {
                Logger.error("WifiManagerService", "connect ap retry but failed : " + BindErrorCode.CONNECT_AP_TIMEOUT);
                ByteUtils.notifyFailure(connectCallback, BindErrorCode.CONNECT_AP_TIMEOUT);
                lock.notify();
            }
        }
        else
        {
            synchronized (lock)
            {
                // The old timeout is cancelled before configureAndConnect arms a new one with the
                // same action and code.
                cancelAlarm("wifi_connect_timeout.action", 123);
                retryCount++;
                Logger.debug("WifiManagerService", "start retry to connect :"
                        + (connectResult == null ? "null" : ByteUtils.describeScanResult(connectResult))
                        + "\npassword = " + (connectPassword == null ? "null" : "******")
                        + "\ntimes = " + retryCount);
                // Reuses the AP and password kept in connectResult and connectPassword; if they
                // were cleared, configureAndConnect returns false and the call fails with the
                // timeout error.
                if (!configureAndConnect(connectResult, connectPassword))
                {
                    Logger.error("WifiManagerService", "connect ap retry but failed : " + BindErrorCode.CONNECT_AP_TIMEOUT);
                    ByteUtils.notifyFailure(connectCallback, BindErrorCode.CONNECT_AP_TIMEOUT);
                    lock.notify();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent paramIntent)
    {
        Logger.debug("WifiManagerService", "onBind");
        // Each bind returns a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug("WifiManagerService", "onCreate");
        // 获取WifiManager
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Registers the system scan, connectivity, Wi-Fi state and supplicant actions together
        // with the two timeout actions that startAlarm broadcasts, so one receiver handles all of
        // them.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.net.wifi.SCAN_RESULTS");
        localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        localIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        localIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        localIntentFilter.addAction("wifi_connect_timeout.action");
        localIntentFilter.addAction("wifi_scan_timeout.action");
        registerReceiver(receiver, localIntentFilter);

        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that is not alive.
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
        // 获取ConnectivityManager
        this.connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Logger.debug("WifiManagerService", "onUnbind");

        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }

        // Waiters on lock are woken before the handler thread is told to quit.
        this.cancelAllCalls();
        this.connectivityManager = null;
        // 停止Handler线程
        this.handlerThread.quitSafely();

        Logger.debug("WifiManagerService", " release complete");
        return super.onUnbind(intent);
    }
}

/*
 * Wraps the Android Wi-Fi and connectivity services to scan for access points, join one, switch
 * Wi-Fi on or off and hold a multicast lock, reporting results through RequestCallback. Each
 * operation builds an inner InternalRequest whose runRequest sets a shared started flag, triggers
 * the system action, then waits on an AtomicBoolean with a timeout. The broadcast receiver
 * registered in the constructor sets that flag when the matching system broadcast arrives. Results
 * and errors go from the request to an InternalAsyncHandle, which passes them to the callback kept
 * in a field. Connect retries work by having the receiver cancel requests and the onCancel handler
 * start the connect again from the saved target fields.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.network.NetworkMonitor;
import com.branoro.msmartsdk.common.net.network.WifiMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps one receiver registered for the object's lifetime, so it needs a single release call when
 * it is no longer used.
 */
public class WifiConnectivity implements IWifiConnectivity {

    Context appContext;
    /**
     * Created lazily by requestMulticastLock and reused on later calls rather than replaced.
     */
    private WifiManager.MulticastLock multicastLock;

    WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    /**
     * 描述：获取WIFI扫描结果的标志
     * */
    AtomicBoolean scanStarted = new AtomicBoolean();
    /**
     * Set by the receiver once results are read; ScanRequest.runRequest waits on it and clears
     * both scan flags after reporting, so the next scan starts from false.
     */
    AtomicBoolean scanFinished = new AtomicBoolean();
    /**
     * Replaced with an empty list by each ScanRequest constructor and then by the receiver with
     * the system's results; the request passes this same list out under the key "resultList".
     */
    ArrayList<ScanResult> scanResults = new ArrayList<>();
    /**
     * Shared by every scan, so creating a new ScanRequest redirects results of any scan still
     * running to the newer callback.
     */
    RequestCallback<List<ScanResult>> scanCallback;

    /**
     * 描述：连接AP的标志
     * */
    AtomicBoolean connectStarted = new AtomicBoolean();
    /**
     * Set only by the receiver, and only when the connected SSID equals targetSsid; the connect
     * request waits on it for up to 30 seconds.
     */
    AtomicBoolean connectSucceeded = new AtomicBoolean();
    /**
     * Holds the caller's callback across retries, because a restarted connect is built again from
     * the fields rather than from the original arguments.
     */
    RequestCallback<Bundle> connectCallback;

    /**
     * 描述：设置WIFI状态的标志
     * */
    AtomicBoolean wifiSetStarted = new AtomicBoolean();
    /**
     * Set only when the final reported state equals targetWifiEnabled, so a transition the other
     * way does not end the wait.
     */
    AtomicBoolean wifiStateChanged = new AtomicBoolean();
    /**
     * Target state written by SetWifiEnabledRequest and compared by the receiver with each ENABLED
     * or DISABLED broadcast.
     */
    boolean targetWifiEnabled;
    RequestCallback<Void> wifiEnableCallback;

    /**
     * 描述：连接AP的参数
     * */
    String targetSsid;
    /**
     * Kept so that a retry can reconnect without the caller's help; cleared to null after success,
     * failure, timeout or a cancel that is not a retry.
     */
    String targetPassword;
    String targetCapabilities;
    boolean connectFlag;
    /**
     * Counts retries for the current target and is not reset when a retry builds a new
     * ConnectApRequest. Starting from 0, the first two failure events raise it to 1 and then 2,
     * and the third event finds it at 2 and fails with code 4022, so a connect gets at most two
     * retries.
     */
    int retryCount;
    /**
     * Set by the receiver just before it cancels requests; whichever onCancel handler reads it
     * first clears it and restarts the connect.
     */
    AtomicBoolean retryConnect = new AtomicBoolean();

    /**
     * 描述：内部请求类
     * */
    InternalClient internalClient;

    /**
     * Needs MSmartSDK to be initialised first, because every service lookup below uses its
     * application context.
     */
    public WifiConnectivity() {
        appContext = MSmartSDK.getInstance().getAppContext();
        if (appContext == null) {
            // Fails at construction, so no later method has to check for a null context.
            throw new NullPointerException("MSmartSDK is not initialize");
        }
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 初始化internalClient
        internalClient = new InternalClient(true);
        // 获取WifiManager
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        /** start watching wifi */
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);// 接受扫描结果
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);// 接受连接结果
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// 接受设置wifi状态的广播
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);// 接受SupplicantState
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 接受NETWORK_STATE
        // Field initialisers run before the constructor body, so wifiReceiver already exists at
        // registration and the false initialiser of receiverReady has already run before this line
        // sets it to true.
        receiverReady = true;
        // Registers with the application context, so broadcasts keep arriving regardless of the
        // caller's lifecycle until release unregisters the receiver.
        appContext.registerReceiver(wifiReceiver, filter);
    }

    /** 首个ConnectivityAction广播到达前为true */
    boolean receiverReady = false;

    /**
     * 监听系统的消息的广播接收器
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action; every branch only acts while the matching started flag is
            // set, so broadcasts caused by other apps or by the system alone change no state.
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Scan results that arrive when no ScanRequest is running are ignored and do not
                // end a later scan early.
                if (scanStarted.get()) {
                    LogUtils.i(" start handle scan result ");
                    scanResults = (ArrayList<ScanResult>) wifiManager.getScanResults();

                    for (ScanResult result : scanResults) {
                        LogUtils.i("get scan result : " + Util.covertScanResultToString(result));
                    }
                    // Set only after scanResults is filled, so the waiting request never reads a
                    // half-assigned list.
                    scanFinished.set(true);
                }
            }
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (receiverReady) {
                    receiverReady = false;
                }
                else {
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                }
                // Each connectivity broadcast checks the live Wi-Fi state instead of trusting
                // extras, so only a connected Wi-Fi network leads on to the SSID check.
                if (isWifiConnected()) {
                    LogUtils.i("WIFI connected,isStartToConnectAP.get() =" + connectStarted.get());
                    if (connectStarted.get()) {
                        WifiInfo info = getConnectInfo();
                        LogUtils.i("is connect to :" + (info == null ? "invalid!" : info.getSSID()));
                        LogUtils.i("mPrepareToConnectSSID =" + targetSsid + ",Util.getSSIDFromWifiInfo(info)=" + Util.getSSIDFromWifiInfo(info));
                        // Connected but to a different SSID (or with no info) counts as a failed
                        // attempt and falls through to the retry logic below.
                        if (info != null && Util.getSSIDFromWifiInfo(info).equals(targetSsid)) {
                            LogUtils.i("connect ap success ssid = " + targetSsid);
                            // Clears connectStarted before setting success so that later
                            // connectivity broadcasts for the same network do not start a retry.
                            connectStarted.set(false);
                            connectSucceeded.set(true);
                        }
                        else {
                            /** 重连逻辑 */
                            LogUtils.i("-----尝试重连-----");
                            if (retryCount >= 2) {
                                LogUtils.i("connect ap retry but failed : " + Code.getCodeMessage(4022));
                                retryConnect.set(false);
                                // Cancelling ends the waiting connect task; retryConnect is false
                                // here, so its onCancel clears the target instead of reconnecting.
                                // Example: retryCount 2 means two retries were already used.
                                internalClient.cancelRequests(appContext);
                                Util.callOnFailure(connectCallback, 4022);
                            }
                            else {
                                // Sets the flag before cancelling, because the cancel handler
                                // reads it to decide whether to start the connect again.
                                retryConnect.set(true);
                                retryCount++;
                                String start2connect = (targetSsid == null ? "null" : targetSsid);
                                String pwd = (targetPassword == null ? "null" : "******");
                                LogUtils.i("start retry to connect :" + start2connect + "\npassword = " + pwd + "\ntimes = " + retryCount);
                                internalClient.cancelRequests(appContext);
                            }
                        }
                    }
                }
            }
            else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Only the final states continue past the switch; ENABLING and DISABLING are
                // intermediate and are skipped.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                LogUtils.d("WifiConnectivity", "WIFI_STATE_CHANGED_ACTION : " + intent.getExtras().toString());
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLING:
                    case WifiManager.WIFI_STATE_DISABLING:
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                    case WifiManager.WIFI_STATE_ENABLED:
                    default:
                        // Any state other than ENABLED, including unknown values reaching default,
                        // counts as disabled here.
                        boolean isEnable = wifiState == WifiManager.WIFI_STATE_ENABLED;
                        LogUtils.d("wifi state changed : isWifiEnable = " + isEnable);
                        if (wifiSetStarted.get() && targetWifiEnabled == isEnable) {
                            wifiStateChanged.set(true);
                        }
                        // Losing Wi-Fi ends any scan or connect in progress with
                        // ERROR_WIFI_DISABLED rather than letting it run until its timeout.
                        if (!isEnable) {
                            if (scanStarted.get()) {
                                LogUtils.e("scan interrupt by wifi disabled");
                                Util.callOnFailure(scanCallback, Code.ERROR_WIFI_DISABLED);
                                internalClient.cancelRequests(appContext);
                            }

                            if (connectStarted.get()) {
                                LogUtils.e("connect ap interrupt by wifi disabled");
                                Util.callOnFailure(connectCallback, Code.ERROR_WIFI_DISABLED);
                                internalClient.cancelRequests(appContext);
                            }
                        }

                        break;
                }

            }
            else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                LogUtils.i("SUPPLICANT_STATE_CHANGED_ACTION:" + state);
                LogUtils.i("---->SupplicantState.isValidState(state) =" + SupplicantState.isValidState(state));
                // Only supplicant errors while a connect is running and the supplicant is in a
                // handshake or association step count toward the retry budget; other error states
                // are only logged.
                if (SupplicantState.isValidState(state)) {
                    LogUtils.i("has extra_supplicant_error =" + intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR) + ",isStartToConnectAP.get()=" + connectStarted.get());
                    if (intent.hasExtra(WifiManager.EXTRA_SUPPLICANT_ERROR)) {
                        if (connectStarted.get()) {
                            if (isHandshakeState(state)) {
                                LogUtils.e("WifiConnectivity", "SUPPLICANT_ERROR: " + state.toString() + " failed ,reconnect");
                                // Same budget and cancel-then-restart sequence as the connectivity
                                // branch, so both kinds of failure share retryCount.
                                if (retryCount >= 2) {
                                    LogUtils.i("connect ap retry but failed : " + Code.getCodeMessage(4022));
                                    retryConnect.set(false);
                                    internalClient.cancelRequests(appContext);
                                    Util.callOnFailure(connectCallback, 4022);
                                }
                                else {
                                    retryConnect.set(true);
                                    retryCount++;
                                    String start2connect = (targetSsid == null ? "null" : targetSsid);
                                    String pwd = (targetPassword == null ? "null" : "******");
                                    LogUtils.i("start retry to connect :" + start2connect + "\npassword = " + pwd + "\ntimes = " + retryCount);
                                    internalClient.cancelRequests(appContext);
                                }
                            }
                            else {
                                LogUtils.i("WifiConnectivity", "SUPPLICANT_ERROR: other situation: " + state.name() + "   bundle : " + intent.getExtras().toString());
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * True for AUTHENTICATING, ASSOCIATING, ASSOCIATED, FOUR_WAY_HANDSHAKE and GROUP_HANDSHAKE;
     * listed idle or finished states return false, and any other state is logged and also returns
     * false.
     */
    public static boolean isHandshakeState(SupplicantState state) {
        boolean bDoHandshake = false;
        switch (state) {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
                bDoHandshake = true;
                break;
            case COMPLETED: // 表示连接成功
            case DISCONNECTED:
            case INTERFACE_DISABLED:
            case INACTIVE:
            case SCANNING:
            case DORMANT:
                break;
            default:
                LogUtils.e("WifiConnectivity", "Unknown supplicant state");
                break;
        }
        return bDoHandshake;
    }

    /**
     * 开始连接
     */
    final void startConnectAp(String ssid, String password, String capabilities, boolean isVerificationPWFormat, RequestCallback<Bundle> callback) {
        // The ConnectApRequest constructor copies the arguments into the shared target fields,
        // which is what lets the handlers below and the receiver reach them later.
        InternalRequest task = new ConnectApRequest(new InternalAsyncHandle() {

            @Override
            public void onFailure(Bundle args) {
                MSmartError err = (MSmartError) args.getSerializable(Code.BUNDLE_KEY_ERROR);
                LogUtils.e("connect ap task failed :  " + err.toString());
                // Reports through the field, not the callback argument, so a retry started later
                // still reaches the same caller.
                Util.callOnFailure(connectCallback, err);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.i("connect ap task cancelled ");
                // A cancel with retryConnect set is a retry, not a user cancel: it starts a new
                // connect with the saved target and keeps retryCount. Without the flag the cancel
                // is final and the target is wiped.
                if (retryConnect.get()) {
                    retryConnect.set(false);
                    LogUtils.i("isRetryConnect is true");
                    // Passes connectFlag so the retry keeps the caller's password-format choice.
                    startConnectAp(targetSsid, targetPassword, targetCapabilities, connectFlag, connectCallback);
                    connectStarted.set(false);
                    connectSucceeded.set(false);
                }
                else {
                    connectStarted.set(false);
                    connectSucceeded.set(false);
                    retryCount = 0;
                    targetSsid = null;
                    targetCapabilities = null;
                    targetPassword = null;
                    LogUtils.i("clean connect ap info");
                }
            }

            @Override
            public void onSuccess(Bundle args) {
                LogUtils.i("connect ap task success ");
                Util.callOnSuccess(connectCallback, args);
            }
        }, ssid, password, capabilities, isVerificationPWFormat, callback);

        internalClient.execute(appContext, task);
    }

    @Override
    public void connectAP(String ssid, String password, String capabilities, boolean isVerificationPWFormat, RequestCallback<Bundle> callback) {
        // The callback is required; a null callback is rejected before any argument check.
        Util.notNull(callback, "getScanResult: callBack");
        // 参数错误
        if (ssid == null || password == null) {
            LogUtils.e("connect ap failed : " + Code.getCodeMessage(Code.ERROR_CONNECT_AP_PARAMS_INVALID));
            Util.callOnFailure(callback, Code.ERROR_CONNECT_AP_PARAMS_INVALID);
        }
        else {
            // wifi 已关闭
            if (!isWifiEnabled()) {
                LogUtils.e("connect ap failed : " + Code.getCodeMessage(Code.ERROR_WIFI_DISABLED));
                Util.callOnFailure(callback, Code.ERROR_WIFI_DISABLED);
            }
            else {
                startConnectAp(ssid, password, capabilities, isVerificationPWFormat, callback);
            }
        }

    }

    @Override
    public WifiInfo getConnectInfo() {
        // Returns null unless Wi-Fi is both enabled and connected, so callers must check for null.
        return isWifiEnabled() && isWifiConnected() ? wifiManager.getConnectionInfo() : null;
    }

    /**
     * 开始获取扫描结果
     */
    void executeGetScanResult(RequestCallback<List<ScanResult>> callback) {
        InternalRequest task = new ScanRequest(new InternalAsyncHandle() {
            @Override
            public void onFailure(Bundle args) {
                MSmartError err = (MSmartError) args.getSerializable(Code.BUNDLE_KEY_ERROR);
                LogUtils.e("get scan result task failed :  " + err.toString());
                // Uses scanCallback, which the ScanRequest constructor set to this call's
                // callback.
                Util.callOnFailure(scanCallback, err);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.w("get scan result task cancelled ");
                // A cancel may reach this scan task while a connect retry is pending, so it
                // restarts the connect with the saved target; this path passes false for the
                // format flag.
                if (retryConnect.get() && targetSsid != null) {
                    retryConnect.set(false);
                    LogUtils.i("WifiConnectivity", "isRetryConnect is true");
                    startConnectAp(targetSsid, targetPassword, targetCapabilities, false, connectCallback);
                }
                // Clears both flags so a cancelled scan does not leave the receiver accepting
                // results.
                scanFinished.set(false);
                scanStarted.set(false);
                LogUtils.d("clean get scan info");

            }

            @Override
            public void onSuccess(Bundle args) {
                LogUtils.i("get scan result success ");
                // Key must match the one ScanRequest.runRequest uses when it builds the success
                // bundle.
                ArrayList<ScanResult> resultList = args.getParcelableArrayList("resultList");
                Util.callOnSuccess(scanCallback, resultList);
            }
        }, callback);

        internalClient.execute(appContext, task);
    }

    @Override
    public void getScanResult(RequestCallback<List<ScanResult>> callback) {
        Util.notNull(callback, "getScanResult: callBack");
        LogUtils.i("-------------getScanResult--------------");
        // A disabled radio fails at once with ERROR_WIFI_DISABLED instead of waiting out the
        // 15-second scan timeout.
        if (!isWifiEnabled()) {
            LogUtils.e("connect ap failed : " + Code.getCodeMessage(Code.ERROR_WIFI_DISABLED));
            Util.callOnFailure(callback, Code.ERROR_WIFI_DISABLED);
        }
        else {
            LogUtils.i("-------------getScanResult---------wifi是打开的-----");
            /** 校验通过后再回调开始获取扫描结果指令 */
            LogUtils.i("---------executeGetScanResultTask------------");
            executeGetScanResult(callback);
        }
    }

    @Override
    public boolean isPasswordConformToTheFormat(ScanResult config, String password) {
        // Null network or null password gives false; otherwise the rule depends on the network's
        // security type.
        boolean isConform = true;
        if (config != null && password != null) {
            WifiSecurityType securityType = WifiSecurityType.getScanResultSecurity(config);
            switch (securityType) {
                case WPA:
                    // WPA needs at least 8 characters, with no upper limit checked; "abc1234" (7)
                    // fails and "abc12345" passes.
                    if (password.length() < 8) {
                        isConform = false;
                    }
                    break;
                case WEP:
                    // Because && binds tighter than ||, WEP accepts 5 letters or digits, 10 hex
                    // digits, or any 13 or 26 characters; "abc12" passes and a 14-character key
                    // fails.
                    if ((password.matches("^[0-9a-zA-Z]+$") && password.length() == 5) || password.length() == 13
                            || (password.matches("^[0-9A-Fa-f]+$") && password.length() == 10) || password.length() == 26) {
                        break;
                    }
                    isConform = false;
                    break;
                default:
                    // Open networks conform only with an empty password.
                    isConform = password.equalsIgnoreCase("");
            }
        }
        else {
            isConform = false;
        }

        return isConform;
    }

    @Override
    public boolean isScanResultEncrypt(ScanResult scanResult) {
        boolean isEncrypt = false;
        if (scanResult != null) {
            WifiSecurityType securityType = WifiSecurityType.getScanResultSecurity(scanResult);
            // Only WPA and WEP count as encrypted; any other type and a null result give false.
            if (securityType.equals(WifiSecurityType.WPA) || securityType.equals(WifiSecurityType.WEP)) {
                isEncrypt = true;
            }
        }

        return isEncrypt;

    }

    @Override
    public boolean isWifiConnected() {
        boolean isConnect = false;
        if (isWifiEnabled()) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Requires the active network to be Wi-Fi and connected, so Wi-Fi associated while
            // another network is active still gives false.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                isConnect = true;
            }
        }

        return isConnect;
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    @Override
    public void release() {
        // Unregisters first so no broadcast can change the flags while reset cancels the running
        // requests.
        if (wifiReceiver != null) {
            appContext.unregisterReceiver(wifiReceiver);
        }
        // Passes no callback because release reports nothing to a caller.
        reset(null);
        connectivityManager = null;
        internalClient.release();
        LogUtils.d(" release onSuccess");
    }

    @Override
    public void releaseMulticastLock() {
        if (multicastLock != null) {
            try {
                // Any RuntimeException from releasing the lock is logged and not passed on.
                multicastLock.release();
            }
            catch (RuntimeException e) {
                LogUtils.e("WifiConnectivity", "release multicast lock");
            }
        }
    }

    @Override
    public void requestMulticastLock() {
        // The first call creates the lock; later calls release the existing lock before acquiring
        // it again, so repeated requests reuse one lock object.
        if (multicastLock == null) {
            multicastLock = wifiManager.createMulticastLock("WifiConnectivity_Lock");
        }
        else {
            try {
                multicastLock.release();
            }
            catch (RuntimeException e) {
                LogUtils.e("WifiConnectivity", "request multicast lock");
            }
        }
        // Runs on both paths, so the lock is acquired after every call, including when the release
        // above threw.
        multicastLock.acquire();
    }

    void executeSetWifiEnabled(boolean enabled, RequestCallback<Void> callback) {
        InternalRequest task = new SetWifiEnabledRequest(new InternalAsyncHandle() {

            @Override
            public void onFailure(Bundle args) {
                MSmartError err = (MSmartError) args.getSerializable(Code.BUNDLE_KEY_ERROR);
                LogUtils.e("set wifi enable task failed :  " + err.toString());
                // Reports to wifiEnableCallback, which SetWifiEnabledRequest set to this call's
                // callback.
                Util.callOnFailure(wifiEnableCallback, err);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.w("set wifi enable task cancelled ");
                // Same pending-retry restart as in the scan task, so a connect retry is not lost
                // when this task is the one cancelled.
                if (retryConnect.get() && targetSsid != null) {
                    retryConnect.set(false);
                    LogUtils.i("WifiConnectivity", "isRetryConnect is true");
                    startConnectAp(targetSsid, targetPassword, targetCapabilities, false, connectCallback);
                }
                wifiSetStarted.set(false);
                wifiStateChanged.set(false);
                LogUtils.d("clean change wifi state info");
            }

            @Override
            public void onSuccess(Bundle args) {
                LogUtils.v("set wifi enable success ");
                Util.callOnSuccess(wifiEnableCallback, null);
            }

        }, callback, enabled);

        internalClient.execute(appContext, task);

    }

    @Override
    public void reset(RequestCallback<Void> callback) {
        // Cancels every queued or running request; their onCancel handlers then clear the shared
        // flags.
        internalClient.cancelAllRequests();
        Util.callOnSuccess(callback, null);
    }

    @Override
    public void setWifiEnabled(boolean enabled, RequestCallback<Void> callback) {
        Util.notNull(callback, "set wifi enabled : callBack");
        // Asking for the current state succeeds at once without starting a task.
        if (enabled == isWifiEnabled()) {
            Util.callOnSuccess(callback, null);
        }
        else {
            executeSetWifiEnabled(enabled, callback);
        }
    }

    /**
     * 获取扫描结果的请求
     */
    final class ScanRequest extends InternalRequest {
        public ScanRequest(InternalHandleInterface innerHandler, RequestCallback<List<ScanResult>> callback) {
            super(innerHandler);
            // Both writes happen at construction, so the newest scan request decides where shared
            // results go.
            scanResults = new ArrayList<>();
            scanCallback = callback;
        }

        @Override
        protected final void runRequest() throws Throwable {
            // Set before startScan so that the results broadcast for this scan is not ignored by
            // the receiver.
            scanStarted.set(true);
            whetherCancelRequest();
            /** 开始扫描 */
            wifiManager.startScan();
            whetherCancelRequest();
            LogUtils.d("start scan");
            // Waits up to 15000 ms; afterwards the flag decides the outcome, with false treated as
            // a timeout.
            waitForNextMove(scanFinished, 15000);
            LogUtils.i("------isScanFinished.get()----=" + scanFinished.get());
            /** 已完成扫描 */
            if (scanFinished.get()) {
                LogUtils.i("--成功--");
                Bundle result = new Bundle();
                result.putParcelableArrayList("resultList", scanResults);
                callOnSuccess(result);
                // Flags are cleared after the outcome is reported on both branches, so the next
                // scan begins with both at false.
                scanFinished.set(false);
                scanStarted.set(false);
                LogUtils.d("clean get scan info");
            }
            else {
                LogUtils.i("--超时--");
                Bundle error = new Bundle();
                error.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(Code.ERROR_SCAN_AP_TIMEOUT));
                callOnFailed(error);
                scanFinished.set(false);
                scanStarted.set(false);
                LogUtils.d("clean get scan info");
            }
        }

    }

    /**
     * 连接AP网络请求
     */
    final class ConnectApRequest extends InternalRequest {
        public ConnectApRequest(InternalHandleInterface innerHandler, String scanResult, String password, String capabilities, boolean isVerificationPWFormat,
                RequestCallback<Bundle> callback) {
            super(innerHandler);
            // Clears any earlier success so a stale flag cannot end the new wait at once, then
            // stores the target in the fields the receiver and retries read.
            connectSucceeded.set(false);
            targetSsid = scanResult;
            targetPassword = password;
            targetCapabilities = capabilities;
            connectFlag = isVerificationPWFormat;
            connectCallback = callback;
            LogUtils.i(TAG, "create connect ap task : scanResult = " + scanResult + "\npassword=" + (password == null ? "null" : "******"));
        }

        @Override
        protected final void runRequest() throws Throwable {
            // Set before the connect call so that broadcasts caused by the connection are handled
            // by the receiver.
            connectStarted.set(true);
            LogUtils.i("------start connectAP==" + connectStarted.get());
            whetherCancelRequest();

            // The capability string is turned into a security type that, with the password in the
            // extras bundle, is passed to the monitor's connect call.
            WifiMonitor.SecurityType securityType = NetworkMonitor.getInstance().getWifiMonitor().parseCapability(targetCapabilities);
            // password
            Bundle extra = new Bundle();
            extra.putString("password", targetPassword);
            LogUtils.i("------>mPrepareToConnectSSID=" + targetSsid + ",mPrepareToConnectPassword=" + (targetPassword == null ? "null" : "******"));
            int connectResult = NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(targetSsid, securityType, extra);
            whetherCancelRequest();
            // A result of -1 means the connect could not be started, so the failure is reported at
            // once without waiting, and the target and retry count are cleared.
            if (connectResult == -1) {
                LogUtils.e("connect ap failed : " + Code.getCodeMessage(Code.ERROR_CONNECT_AP_FAILED));
                Bundle err = new Bundle();
                err.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(Code.ERROR_CONNECT_AP_FAILED));
                callOnFailed(err);
                // clear connect target
                connectStarted.set(false);
                connectSucceeded.set(false);
                retryCount = 0;
                targetSsid = null;
                targetCapabilities = null;
                targetPassword = null;
                LogUtils.i("clean connect ap info");
            }
            else {
                whetherCancelRequest();
                // Waits up to 30 seconds for the receiver to confirm the target SSID; retries
                // cancel this task during the wait, so it reaches neither branch below.
                waitForNextMove(connectSucceeded, 30 * 1000);
                if (connectSucceeded.get()) {
                    LogUtils.i("connect success : " + targetSsid);
                    Bundle result = new Bundle();
                    // Reads the fields before they are cleared just below, so the result carries
                    // the SSID and capabilities of this connect.
                    result.putString("ssid", targetSsid);
                    result.putString("capabilities", targetCapabilities);
                    callOnSuccess(result);
                    /** 清除连接的相关信息 */
                    connectStarted.set(false);
                    connectSucceeded.set(false);
                    retryCount = 0;
                    targetSsid = null;
                    targetCapabilities = null;
                    targetPassword = null;
                    LogUtils.i("clean connect ap info");
                }
                else {
                    LogUtils.e("connect ap timeout: " + targetSsid);
                    Bundle err = new Bundle();
                    err.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(Code.ERROR_CONNECT_AP_TIMEOUT));
                    // A timeout also clears retryCount, so the next connectAP starts with a full
                    // retry budget.
                    callOnFailed(err);
                    /** 清除连接的相关信息 */
                    connectStarted.set(false);
                    connectSucceeded.set(false);
                    retryCount = 0;
                    targetSsid = null;
                    targetCapabilities = null;
                    targetPassword = null;
                    LogUtils.i("clean connect ap info");
                }
            }
        }

    }

    /**
     * 设置WIFI开关状态
     */
    final class SetWifiEnabledRequest extends InternalRequest {
        public SetWifiEnabledRequest(InternalHandleInterface innerHandler, RequestCallback<Void> callback, boolean enabled) {
            super(innerHandler);
            // Stores the callback and target in outer fields, where the receiver and the handler
            // in executeSetWifiEnabled read them.
            wifiEnableCallback = callback;
            targetWifiEnabled = enabled;
        }

        @Override
        protected final void runRequest() throws Throwable {
            // Set before toggling the radio so that the resulting state broadcast is matched
            // against targetWifiEnabled.
            wifiSetStarted.set(true);
            whetherCancelRequest();
            /** 设置WIFI状态 */
            wifiManager.setWifiEnabled(targetWifiEnabled);
            LogUtils.d("start set wifi enabled:" + targetWifiEnabled);
            whetherCancelRequest();
            /** 等待设置完成 */
            waitForNextMove(wifiStateChanged, 30000);
            if (wifiStateChanged.get()) {
                callOnSuccess(null);
                // Both flags are cleared after success or timeout, so later state broadcasts do
                // not count toward a new request.
                wifiSetStarted.set(false);
                wifiStateChanged.set(false);
                LogUtils.d("clean change wifi state info");
            }
            else {
                Bundle error = new Bundle();
                error.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(Code.ERROR_ENABLE_WIFI_TIME_OUT));
                callOnFailed(error);
                wifiSetStarted.set(false);
                wifiStateChanged.set(false);
                LogUtils.d("clean change wifi state info");
            }
        }

    }

}

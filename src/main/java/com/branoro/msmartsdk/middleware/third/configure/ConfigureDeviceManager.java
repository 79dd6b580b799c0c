/*
 * Runs a device network setup as a chain of asynchronous steps. It finds the device by UDP
 * broadcast while the phone is joined to targetWifiSsid, and gives the device an ID if it still
 * reports the default one. It then reads the device's subtype and protocol version, sends it the
 * SSID and password passed to startConfigure, and asks it to switch Wi-Fi mode. startConfigure
 * checks its input and starts the chain; runCurrentStep runs whichever step the step field names,
 * and each TCP or broadcast callback sets step and calls runCurrentStep again. All the callbacks
 * share retryCount, step, device and the flags: notifyProgress reports each completed step to the
 * caller and zeroes retryCount, while reportFailure and reset stop TCP and broadcast work and
 * clear state.
 */
package com.branoro.msmartsdk.middleware.third.configure;

import android.net.wifi.WifiInfo;
import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetConfigWifiResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeRequest;
import com.branoro.msmartsdk.common.datas.DataBodyNetSwitchWifiModeResponse;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;

import java.util.ArrayList;

/**
 * 设备配网流程管理
 */

public class ConfigureDeviceManager {

    private static final String TAG = "ConfigureManager";

    /**
     * Number of declared ConfigureDeviceStep values. It is sent as totalStep in every progress
     * bundle so the caller can read currentStep against it.
     */
    private int totalStep = ConfigureDeviceStep.values().length;

    /**
     * Receives every progress bundle and the final failure. startConfigure sets it only after all
     * its checks pass, and reset does not clear it, so reportFailure can still use it after
     * resetting.
     */
    private RequestCallback<Bundle> callback;

    /**
     * Name of the network the phone must be joined to when configuration starts. It is also the
     * SSID rule of the broadcast filter that picks out the device.
     */
    private String targetWifiSsid;

    /**
     * SSID, password and scan result sent to the device in the wifi configure step. reset clears
     * only password among these.
     */
    private String ssid;
    private String password;
    private String scanResult;

    /**
     * Step that runCurrentStep runs next. Callbacks set it before each call, including on retry,
     * so a retry can move back to an earlier step.
     */
    ConfigureDeviceStep step;
    /**
     * Device found by the broadcast scan. Later steps read its IP, port, type and ID, and write
     * the assigned ID, subtype and protocol version back into it.
     */
    DataDevice device;

    /**
     * Failed attempts, shared by every step and checked against 5 before it is incremented. A step
     * therefore gets its first try plus five retries (counts 0 through 5) before failing.
     * notifyProgress zeroes it after each success, but a fallback from WRITE_DEVICE_ID to the scan
     * does not, so those attempts share one count.
     */
    int retryCount;
    /**
     * Set only when the mode switch reply echoes mode 2. It makes notifyProgress attach the device
     * to the bundle and then call reset.
     */
    boolean finished;
    /**
     * Checked by every retry path, which returns without retrying while it is true. reset holds it
     * true only while it stops TCP and broadcast work.
     */
    boolean cancelled;

    /**
     * Listener for broadcast scan results. Each callback carries result_list and remainTimes.
     * While remainTimes is above zero, an empty list is ignored and the first device of a
     * non-empty list is taken; once remainTimes reaches zero, the scan step is retried.
     */
    RequestCallback<Bundle> scanListener = new RequestCallback<Bundle>() {

        @Override
        public void onComplete(Bundle data) {
            ArrayList<DataDevice> devices = (ArrayList<DataDevice>) data.getSerializable("result_list");
            int remainTimes = data.getInt("remainTimes");
            // With remainTimes 3 and an empty list nothing happens, and the listener stays
            // registered for later rounds. With remainTimes 0 the list is not read at all.
            if (remainTimes > 0) {
                if (devices.size() > 0) {
                    // Only the first match is used. The listener is unregistered before moving on
                    // so later scan results do not re-enter this step.
                    device = devices.get(0);
                    BroadcastManager.getInstance().unregisterListener(scanListener);
                    LogUtils.d(TAG, "getBaseInformation success");
                    // Progress is reported while step is still GET_BASE_INFORMATION, and
                    // retryCount is zeroed for the next step.
                    notifyProgress();
                    step = ConfigureDeviceStep.WRITE_DEVICE_ID;
                    runCurrentStep();
                }
            } else {
                // step is set before the cancelled check, so it names the step being retried even
                // when no retry follows.
                step = ConfigureDeviceStep.GET_BASE_INFORMATION;
                if (cancelled) {
                    LogUtils.w(TAG, "task is cancelled,no need to retry");
                    return;
                }
                // After five retries the failure carries the broadcast timeout code rather than a
                // transport error.
                if (retryCount >= 5) {
                    reportFailure(new MSmartError(Code.ERROR_BROADCAST_GET_BASE_INFORMATION_TIMEOUT));
                } else {
                    retryCount++;
                    LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                    runCurrentStep();
                }
            }

        }

        // Transport failure of the scan: the listener is removed first. The same retry rule then
        // applies, and once the limit is hit the received error itself is reported.
        @Override
        public void onError(MSmartError e) {
            BroadcastManager.getInstance().unregisterListener(scanListener);
            LogUtils.e(TAG, "get base information failed : " + e.toString());
            step = ConfigureDeviceStep.GET_BASE_INFORMATION;
            if (cancelled) {
                LogUtils.w(TAG, "task is cancelled,no need to retry");
                return;
            }
            if (retryCount >= 5) {
                reportFailure(e);
            } else {
                retryCount++;
                LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                runCurrentStep();
            }
        }
    };

    /**
     * Stops TCP and broadcast work and clears per-run state. reportFailure calls it on failure,
     * notifyProgress calls it after success, and callers can call it to abort a run.
     */
    public void reset() {
        LogUtils.d(TAG, "start reset");
        // 取消任务
        cancelled  = true;
        //停止Tcp
        TcpManager.getInstance().reset(null);
        //停止Udp
        BroadcastManager.getInstance().stopScan();
        BroadcastManager.getInstance().unregisterListener(scanListener);
        //清空数据
        password = null;
        // Only password among the inputs is cleared. ssid, scanResult, targetWifiSsid, callback
        // and step keep their values until the next successful startConfigure overwrites them.
        retryCount = 0;
        device = null;
        finished = false;
        cancelled  = false;
        LogUtils.d(TAG, "clean info");
        BroadcastManager.getInstance().stopScan();
    }

    /**
     * Each check reports one failure through callback and returns. The checks run in this order:
     * null ssid, password or targetWifiSsid; Wi-Fi disabled; no connection info; a connected
     * network name that differs from targetWifiSsid. scanResult is not checked. retryCount and
     * cancelled are not set here, so they keep the values left by the last reset or run.
     */
    public void startConfigure(String ssid, String password, String scanResult,
                               String targetWifiSsid, RequestCallback<Bundle> callback) {
        // callback is checked first because every later failure is reported through it.
        Util.notNull(callback, "startConfigure callBack");
        if (password == null || ssid == null || targetWifiSsid == null) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(Code.ERROR_START_CONFIGURE_PARAMS_INVALID));
            Util.callOnFailure(callback, Code.ERROR_START_CONFIGURE_PARAMS_INVALID);
            return;
        }
        // targetWifiSsid is stored before the Wi-Fi checks, so it is kept even when a later check
        // fails.
        this.targetWifiSsid = targetWifiSsid;
        if (!WifiConnectivityManager.getInstance().isWifiEnabled()) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(Code.ERROR_WIFI_DISABLED));
            Util.callOnFailure(callback, Code.ERROR_WIFI_DISABLED);
            return;
        }

        WifiInfo connectedWifiInfo = WifiConnectivityManager.getInstance().getConnectWifiInfo();
        if (connectedWifiInfo == null) {
            LogUtils.e(TAG, "start configure failed : " + Code.getCodeMessage(Code.ERROR_CONNECT_MIDEA_AP));
            Util.callOnFailure(callback, Code.ERROR_CONNECT_MIDEA_AP);
            return;
        }

        String currentSSID = Util.getSSIDFromWifiInfo(connectedWifiInfo);
        // The comparison uses String.equals, so a name differing only in letter case fails with
        // the same code as having no connection.
        if (currentSSID == null || currentSSID.isEmpty() || !this.targetWifiSsid.equals(currentSSID)) {
            LogUtils.e(TAG, "start configure failed : the current wifi is :" + currentSSID);
            Util.callOnFailure(callback, Code.ERROR_CONNECT_MIDEA_AP);
            return;
        }
        this.ssid = ssid;
        this.password = password;
        this.scanResult = scanResult;
        // callback is stored only after all checks pass, so a rejected call leaves the previous
        // run's callback in place.
        this.callback = callback;
        //初始化数据
        finished = false;
        step = ConfigureDeviceStep.GET_BASE_INFORMATION;
        //开始配网
        runCurrentStep();
    }

    /**
     * Runs the current step once. Each case starts asynchronous work and returns at once; its
     * callback records results in device, calls notifyProgress, sets step and calls this method
     * again, so the chain advances one step per callback. device must be set for every case after
     * GET_BASE_INFORMATION.
     */
    final void runCurrentStep() {
        switch (step) {
            case GET_BASE_INFORMATION:
                //获取设备的基本信息
                LogUtils.i(TAG, "start get base information");
                //先停止扫描
                BroadcastManager.getInstance().stopScan();
                //开始扫描
                BroadcastManager.getInstance().startScan();
                //注册listener,循环向设备发送广播，直到有结果返回
                BroadcastFilter filter = new BroadcastFilter();
                filter.addRules("SSID", targetWifiSsid);
                // Integer.MAX_VALUE is passed as the period argument. The listener stays
                // registered until scanListener or reset unregisters it.
                BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, scanListener, filter);
                break;
            case WRITE_DEVICE_ID:
                //为设备配置设备ID
                LogUtils.i(TAG, "start write deviceID:" + device.toString());

                //设备ID为默认值时需要写入ID
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
                    // The new ID is derived from the device's SSID and serial number. The header
                    // still carries the default ID from Util.getDeviceId(null, null), the same
                    // value the device reported.
                    DataBodyNetAssignDevIDRequest assignRequest = new DataBodyNetAssignDevIDRequest();
                    assignRequest.mDeviceID = Util.getDeviceId(device.getSSID(), device.getSN());
                    assignRequest.mDeviceSN = device.getSN();
                    DataMessageAppliances assignMessage = new DataMessageAppliances(
                            device.getType(),
                            Util.getDeviceId(null, null),
                            (byte)0,
                            (short) 0,
                            (short) 67);
                    assignMessage.mDataBody = assignRequest;
                    TcpManager.getInstance().send(
                            device.getIP(),
                            device.getPort(),
                            5000,
                            assignMessage,
                            new RequestCallback<Bundle>() {
                                @Override
                                public void onComplete(Bundle bundle) {
                                    // The response header's ID becomes the device's ID, so later
                                    // steps address the device by the assigned value.
                                    DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                                    LogUtils.d(TAG, "write deviceID success : deviceID=" + response.mDeviceID + "\nresponse = " + response.toString());
                                    device.setDeviceId(response.mDeviceID);
                                    notifyProgress();
                                    step = ConfigureDeviceStep.GET_AO_INFORMATION;
                                    runCurrentStep();
                                }

                                @Override
                                public void onError(MSmartError e) {
                                    LogUtils.e(TAG, "write deviceId failed : " + e.toString());
                                    // Both error branches fall back to GET_BASE_INFORMATION to
                                    // find the device again. They differ only in the error
                                    // reported after five retries: a timeout maps to the
                                    // write-device-ID timeout code.
                                    if (e.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT) {// timeout
                                        step = ConfigureDeviceStep.GET_BASE_INFORMATION;
                                        if (cancelled) {
                                            LogUtils.w(TAG, "task is cancelled,no need to retry");
                                            return;
                                        }
                                        if (retryCount >= 5) {
                                            reportFailure(new MSmartError(Code.ERROR_WRITE_DEVICE_ID_TIMEOUT));
                                        } else {
                                            retryCount++;
                                            LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                                            runCurrentStep();
                                        }
                                    } else {
                                        step = ConfigureDeviceStep.GET_BASE_INFORMATION;
                                        if (cancelled) {
                                            LogUtils.w(TAG, "task is cancelled,no need to retry");
                                            return;
                                        }
                                        if (retryCount >= 5) {
                                            reportFailure(e);
                                        } else {
                                            retryCount++;
                                            LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                                            runCurrentStep();
                                        }
                                    }
                                }
                            });
                } else {
                    // A device with a non-default ID skips the write but still reports progress
                    // for this step.
                    LogUtils.d(TAG, "no need to write deviceId : " + device.getHexDeviceId());
                    notifyProgress();
                    step = ConfigureDeviceStep.GET_AO_INFORMATION;
                    runCurrentStep();
                }
                break;
            case GET_AO_INFORMATION:
                //获取设备的子类型
                LogUtils.i(TAG, "start get a0 information");

                DataMessageAppliances infoMessage = new DataMessageAppliances(
                        device.getType(),
                        device.getHexDeviceId(),
                        device.getProtocolVersion(),
                        device.getSubType(),
                        (short) 32);
                infoMessage.mDataBody = new DataBodyDevGetInformationRequest();
                TcpManager.getInstance().send(
                        device.getIP(),
                        device.getPort(),
                        5000,
                        infoMessage,
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.d(TAG, "get a0 information success : response = " + response.toString());
                                try {
                                    // The cast fails when the reply body is some other type. That
                                    // case retries this step and, after five retries, fails with
                                    // code 4008.
                                    DataBodyDevGetInformationResponse result = (DataBodyDevGetInformationResponse) response.mDataBody;
                                    device.setSubType(result.mDeviceSubType);
                                    device.setProtocolVersion(response.mDeviceProtocol);
                                    notifyProgress();
                                    step = ConfigureDeviceStep.WRITE_WIFI_CONFIGURE;
                                    runCurrentStep();
                                } catch (ClassCastException e) {
                                    LogUtils.e(TAG, "getA0Information failed : " + e.toString());
                                    step = ConfigureDeviceStep.GET_AO_INFORMATION;
                                    if (cancelled) {
                                        LogUtils.w(TAG, "task is cancelled,no need to retry");
                                        return;
                                    }
                                    if (retryCount >= 5) {
                                        reportFailure(new MSmartError(4008));
                                    } else {
                                        retryCount++;
                                        LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                                        runCurrentStep();
                                    }
                                }
                            }

                            @Override
                            public void onError(MSmartError e) {
                                LogUtils.e(TAG, "get a0 information failed : " + e.toString());
                                // A timeout is not treated as failure: subtype and protocol
                                // version default to 0 and the chain continues. Any other error
                                // retries this step.
                                if (e.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT) {
                                    LogUtils.w(TAG, "a0 has no response,set value by default(0)");
                                    device.setSubType((short) 0);
                                    device.setProtocolVersion((byte) 0);
                                    notifyProgress();
                                    step = ConfigureDeviceStep.WRITE_WIFI_CONFIGURE;
                                    runCurrentStep();
                                } else {
                                    step = ConfigureDeviceStep.GET_AO_INFORMATION;
                                    if (cancelled) {
                                        LogUtils.w(TAG, "task is cancelled,no need to retry");
                                        return;
                                    }
                                    if (retryCount >= 5) {
                                        reportFailure(e);
                                    } else {
                                        retryCount++;
                                        LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                                        runCurrentStep();
                                    }
                                }
                            }
                        });
                break;
            case WRITE_WIFI_CONFIGURE:
                LogUtils.i(TAG, "start write wifi configure");
                DataMessageAppliances wifiMessage = new DataMessageAppliances(
                        device.getType(),
                        device.getHexDeviceId(),
                        device.getProtocolVersion(),
                        device.getSubType(),
                        (short) 104);
                DataBodyNetConfigWifiRequest wifiRequest = new DataBodyNetConfigWifiRequest();
                // The security type is parsed from scanResult and sent as its enum ordinal, so
                // reordering WifiSecurityType changes the byte sent.
                wifiRequest.encryptMode = (byte) WifiSecurityType.getScanResultSecurity(scanResult).ordinal();
                // The SSID length is its byte count in the platform default charset, narrowed to a
                // byte.
                wifiRequest.ssidLenght = (byte) ssid.getBytes().length;
                wifiRequest.ssidContent = ssid;
                // The password length is its byte count in the platform default charset, as for
                // the SSID.
                wifiRequest.passwordLenght = (byte) password.getBytes().length;
                wifiRequest.passwordContent = password;
                wifiMessage.mDataBody = wifiRequest;
                TcpManager.getInstance().send(
                        device.getIP(),
                        device.getPort(),
                        5000,
                        wifiMessage,
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.d(TAG, "write wifi configure success : response = " + response.toString());
                                // The cast assumes the reply body is a wifi configure response.
                                // There is no catch here, unlike the subtype query.
                                DataBodyNetConfigWifiResponse result = (DataBodyNetConfigWifiResponse) response.mDataBody;
                                // A nonzero result fails the run at once without retry; only
                                // transport errors are retried.
                                if (result.result == 0) {
                                    notifyProgress();
                                    step = ConfigureDeviceStep.SWIFT_AP_TO_STA;
                                    runCurrentStep();
                                } else {
                                    LogUtils.e(TAG, "write wifi configure failed : result = " + result.result);
                                    reportFailure(new MSmartError(Code.ERROR_WRITE_WIFI_CONFIGURE_FAILED));
                                }
                            }

                            @Override
                            public void onError(MSmartError e) {
                                LogUtils.e(TAG, "write wifi configure failed ：" + e.toString());
                                // Timeout and other errors both retry this same step. Only the
                                // error reported after five retries differs.
                                if (e.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT) {
                                    step = ConfigureDeviceStep.WRITE_WIFI_CONFIGURE;
                                    if (cancelled) {
                                        LogUtils.w(TAG, "task is cancelled,no need to retry");
                                        return;
                                    }
                                    if (retryCount >= 5) {
                                        reportFailure(new MSmartError(Code.ERROR_WRITE_WIFI_CONFIGURE_TIMEOUT));
                                    } else {
                                        retryCount++;
                                        LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                                        runCurrentStep();
                                    }
                                } else {
                                    step = ConfigureDeviceStep.WRITE_WIFI_CONFIGURE;
                                    if (cancelled) {
                                        LogUtils.w(TAG, "task is cancelled,no need to retry");
                                        return;
                                    }
                                    if (retryCount >= 5) {
                                        reportFailure(e);
                                    } else {
                                        retryCount++;
                                        LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                                        runCurrentStep();
                                    }
                                }
                            }
                        });
                break;
            case SWIFT_AP_TO_STA:
                LogUtils.i(TAG, "start swift ap to sta");

                DataMessageAppliances switchMessage = new DataMessageAppliances(
                        device.getType(),
                        device.getHexDeviceId(),
                        device.getProtocolVersion(),
                        device.getSubType(),
                        (short) 0x0081);
                DataBodyNetSwitchWifiModeRequest switchRequest = new DataBodyNetSwitchWifiModeRequest();
                // Mode 2 is requested, and the reply must echo mode 2 for success. Any other
                // echoed mode fails without retry.
                switchRequest.mode = 2;
                switchMessage.mDataBody = switchRequest;
                TcpManager.getInstance().send(
                        device.getIP(),
                        device.getPort(),
                        5000,
                        switchMessage,
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle bundle) {
                                //收到消息，配网完成
                                DataMessageAppliances response = (DataMessageAppliances) bundle.getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.d(TAG, "swift ap to sta success : response = " + response.toString());
                                DataBodyNetSwitchWifiModeResponse result = (DataBodyNetSwitchWifiModeResponse) response.mDataBody;
                                if (result.mode == (byte) 2) {
                                    // The TCP connection is reset before finished is set. The
                                    // final bundle then carries the device, and notifyProgress
                                    // calls reset afterwards.
                                    TcpManager.getInstance().reset(null);
                                    finished = true;
                                    notifyProgress();
                                } else {
                                    LogUtils.e(TAG, "write wifi configure failed : mode = " + result.mode);
                                    reportFailure(new MSmartError(Code.ERROR_SWIFT_AP_TO_STA_FAILED));
                                }
                            }

                            @Override
                            public void onError(MSmartError e) {
                                LogUtils.e(TAG, "write deviceId failed");
                                // Both error branches retry this step. After five retries a
                                // timeout maps to the same code as a wrong echoed mode, while
                                // other errors are reported as received.
                                if (e.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT) {//timeout
                                    step = ConfigureDeviceStep.SWIFT_AP_TO_STA;
                                    if (cancelled) {
                                        LogUtils.w(TAG, "task is cancelled,no need to retry");
                                        return;
                                    }
                                    if (retryCount >= 5) {
                                        reportFailure(new MSmartError(Code.ERROR_SWIFT_AP_TO_STA_FAILED));
                                    } else {
                                        retryCount++;
                                        LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                                        runCurrentStep();
                                    }
                                } else {
                                    step = ConfigureDeviceStep.SWIFT_AP_TO_STA;
                                    if (cancelled) {
                                        LogUtils.w(TAG, "task is cancelled,no need to retry");
                                        return;
                                    }
                                    if (retryCount >= 5) {
                                        reportFailure(e);
                                    } else {
                                        retryCount++;
                                        LogUtils.i(TAG, "retry :" + step + "  times:" + retryCount);
                                        runCurrentStep();
                                    }
                                }
                            }
                        });
                break;
        }
    }

    /**
     * 失败清理信息
     */
    final void reportFailure(MSmartError e) {
        // reset runs before the callback, so TCP and broadcast work are already stopped when the
        // caller hears of the failure. callback survives reset, so the failure is still delivered.
        reset();
        Util.callOnFailure(callback, e);
    }

    /**
     * Every caller invokes this before advancing step, so the bundle describes the step just
     * completed. It zeroes retryCount even when there is no callback. On finish it adds the
     * device, stops scanning and resets.
     */
    final void notifyProgress() {
        // Zeroing here gives each following step a fresh budget of five retries.
        retryCount = 0;
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("totalStep", totalStep);//总步数
            // The value is 1-based: if the completed step is the third declared value, ordinal 2
            // gives currentStep 3.
            bundle.putInt("currentStep", step.ordinal() + 1);//当前执行的步骤
            bundle.putString("currentStepDescription", step.toString());//当前执行的步骤的内容
            bundle.putBoolean("isFinished", finished);//是否结束
            if (finished) { //结束时返回扫描到的设备
                bundle.putSerializable("device", device);
                //配网成功，停止扫描
                BroadcastManager.getInstance().stopScan();
            }
            callback.onComplete(bundle);
        }
        //结束清除信息
        if (finished) {
            // reset runs after the callback returns, so the final bundle is delivered before state
            // is cleared.
            reset();
        }
    }

}

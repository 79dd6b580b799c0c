/*
 * Drives a device binding run as a chain of asynchronous steps: turn Wi-Fi on, join the router,
 * join the device's own access point, find the device by broadcast scan, give it a new ID if it
 * still has the default one, read its subtype and protocol version, send it the router credentials
 * over TCP, switch it to station mode, rejoin the router, find it again there and bind it through
 * an HTTP call. startConfigure stores the router credentials and QR code and runs the first step
 * through executeStep. Each success callback calls notifyProgress, sets the next step and calls
 * executeStep again, so the field step is the only cursor. Failed steps either retry through the
 * shared retryCount and cancelled fields or go to failConfigure, which runs reset before reporting
 * the error. reset removes broadcast listeners, TCP state and the pending timeout, rejoins the
 * router and clears the run's fields, and it also runs after the final progress report.
 */
package com.branoro.msmartsdk.middleware.third.configure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.BaseJsonHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.net.http.ServerRequest;
import com.branoro.msmartsdk.common.net.http.models.BaseResult;
import com.branoro.msmartsdk.common.net.http.models.ThirdDeviceBindResult;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.common.utils.WifiSecurityType;

import java.util.ArrayList;

public class BindDeviceManager implements IBindDevice {
    /**
     * Retries used by the current step; notifyProgress and clearInfo set it back to 0. Each retry
     * branch reruns only while it is below 5, so a failing step gets five retries after its first
     * try before failConfigure is called.
     */
    int retryCount;
    /**
     * Set only when the server bind succeeds; notifyProgress then adds the bind result to its
     * report, stops scanning and resets the run.
     */
    boolean finished;
    /**
     * Set by reset and cleared only by clearInfo; retry branches check it and return without
     * rerunning or reporting, so callbacks that arrive after a reset do not restart steps.
     */
    boolean cancelled;
    /**
     * Cursor of the state machine: executeStep switches on it, and callbacks set it to the next
     * step, or to the step to retry, before calling executeStep.
     */
    BindDeviceStep step;
    /**
     * Device taken from the first broadcast scan; later steps fill in its ID, address, port,
     * subtype, protocol version and SL data, and the bind step sends it to the server. clearInfo
     * sets it to null.
     */
    DataDevice device;
    /**
     * Count of BindDeviceStep constants, sent as totalStep in every progress bundle.
     */
    private int totalSteps = BindDeviceStep.values().length;
    /**
     * Callback given to startConfigure; it gets a progress bundle after each finished step and the
     * error passed to failConfigure.
     */
    RequestCallback<Bundle> configureCallback;
    private String ssid;
    private String deviceSsid;
    private String password;
    /**
     * Router security string: startConfigure sets it from the caller and the router connection
     * step replaces it with the value the Wi-Fi manager reports. It picks the encryption mode sent
     * to the device and is reused for every reconnect.
     */
    String capabilities;
    /**
     * Server result of the bind step, handed to the caller under the device key in the last
     * progress bundle.
     */
    ThirdDeviceBindResult bindResult;
    private String qrCode;
    private String userAccount;

    /**
     * Listener for the first scan, made while the phone is on the device's access point; the
     * filter built in executeStep limits results to the device SSID taken from the QR code.
     */
    RequestCallback<Bundle> baseInfoCallback = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle msg) {
            ArrayList<DataDevice> list = (ArrayList<DataDevice>) msg
                    .getSerializable("result_list");
            LogUtils.i("大小 ="
                    + list.size());
            int remainTimes = msg.getInt("remainTimes");
            // A remainTimes above 0 means listening still goes on; 0 or less is treated as the
            // listening period having run out with no usable device.
            if (remainTimes > 0) {
                // An empty list while listening goes on does nothing, so the listener stays
                // registered and waits for the next broadcast.
                if (list.size() > 0) {
                    // Only the first entry is taken; any other devices in the same list are
                    // ignored.
                    device = list.get(0);
                    BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
                    LogUtils.i("ConfigureManager", "getBaseInformation success");
                    notifyProgress();
                    step = BindDeviceStep.WRITE_DEVICE_ID;
                    executeStep();
                }
            } else {
                // Rerunning GET_BASE_INFORMATION calls startScan and registers this listener again
                // with a new filter.
                step = BindDeviceStep.GET_BASE_INFORMATION;
                if (cancelled) {
                    LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                    return;
                } else if (retryCount < 5) {
                    retryCount++;
                    LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                    executeStep();
                } else {
                    // Once five retries are used up, the run fails with the base-information
                    // timeout code.
                    failConfigure(new MSmartError(Code.ERROR_BROADCAST_GET_BASE_INFORMATION_TIMEOUT));
                }
            }
        }

        @Override
        public void onError(MSmartError error) {
            // The listener is removed before the retry, which registers it again; the last failure
            // reports the broadcast manager's own error.
            BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
            LogUtils.e("ConfigureManager", "get base information failed : " + error.toString());
            step = BindDeviceStep.GET_BASE_INFORMATION;
            if (cancelled) {
                LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                return;
            } else if (retryCount < 5) {
                retryCount++;
                LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                executeStep();
            } else {
                failConfigure(error);
            }
        }
    };


    /**
     * Listener for the second scan, made after the phone has rejoined the router. It waits for a
     * broadcast whose SN matches the device from the first scan and copies the router-side ID, IP,
     * port and SL data from it.
     */
    RequestCallback<Bundle> findDeviceCallback = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle msg) {
            ArrayList<DataDevice> list = (ArrayList<DataDevice>) msg
                    .getSerializable("result_list");
            int remainTimes = msg.getInt("remainTimes");
            LogUtils.i(
                    "---mFindDeviceInRouterCallBack------list.size ="
                            + list.size() + ",remainTimes = " + remainTimes);
            if (remainTimes > 0) {
                if (list != null && !list.isEmpty()) {
                    for (DataDevice d : list) {
                        // Entries whose serial number differs from the device found earlier are
                        // skipped.
                        if (d.getSN().equals(device.getSN())) {
                            if (d.getConfigureType() == 129) {
                                LogUtils.i(
                                        "Receive 0x81 udp response length:"
                                                + d.getSlDataLength());
                                // A 129-type response with no SL data returns before the timeout
                                // is cleared and the listener removed, so scanning goes on until a
                                // reply carries data or the timeout fires.
                                if (d.getSlDataLength() == 0) {
                                    LogUtils.i(
                                            "SL SN data length is 0, return!");
                                    return;
                                }
                                LogUtils.i(
                                        "SN data length is: "
                                                + d.getSlDataLength()
                                                + "  data:"
                                                + Util.bytesToHexString(d
                                                .getSlData()));
                                timeoutHandler.removeMessages(1);
                            }
                            // Clearing message 1 stops the one-minute timeout set by
                            // FIND_DEVICE_IN_ROUTER, and removing the listener keeps later
                            // broadcasts from the same device from starting the bind step a second
                            // time.
                            timeoutHandler.removeMessages(1);
                            BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
                            // These values replace those from the access-point scan, because the
                            // device is now reached through the router network.
                            device.setDeviceId(d.getDecDeviceId());
                            device.setIP(d.getIP());
                            device.setPort(d.getPort());
                            device.setSlData(d.getSlData());
                            device.setSlDataLength(d.getSlDataLength());
                            LogUtils.i(
                                    "ConfigureManager",
                                    "find device in router success");
                            notifyProgress();
                            step = BindDeviceStep.ACTIVE_DEVICE;
                            executeStep();
                            // Stops after the first matching entry so the bind step starts only
                            // once for this list.
                            break;
                        }
                    }
                }
            } else {
                // Running out of listening time counts as a failure of this step: the listener is
                // removed and the step runs again, which posts a new one-minute timeout, or the
                // run fails with the find-device timeout code.
                LogUtils.i(
                        "ConfigureManager",
                        "find device in router broad time out");
                BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
                step = BindDeviceStep.FIND_DEVICE_IN_ROUTER;
                MSmartError error = new MSmartError(Code.ERROR_BROADCAST_FIND_DEVICE_IN_ROUTER_TIMEOUT);
                if (cancelled) {
                    LogUtils.w(
                            "ConfigureManager",
                            "task is cancelled,no need to retry");
                    return;
                } else if (retryCount < 5) {
                    retryCount++;
                    LogUtils.i(
                            "ConfigureManager",
                            "retry :" + step + "  times:" + retryCount);
                    executeStep();
                } else {
                    failConfigure(error);
                }
            }
        }

        @Override
        public void onError(MSmartError error) {
            // Same retry rule as the timeout path, but the last failure reports the broadcast
            // manager's error.
            BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
            LogUtils.e(
                    "ConfigureManager",
                    "find device in router failed : " + error.toString());
            step = BindDeviceStep.FIND_DEVICE_IN_ROUTER;
            if (cancelled) {
                LogUtils.w(
                        "ConfigureManager",
                        "task is cancelled,no need to retry");
                return;
            } else if (retryCount < 5) {
                retryCount++;
                LogUtils.i(
                        "ConfigureManager",
                        "retry :" + step + "  times:" + retryCount);
                executeStep();
            } else {
                failConfigure(error);
            }
        }
    };


    /**
     * Handles the one-minute wait for the device on the router network. It runs on the main
     * looper, so on this path failConfigure is called from the main thread.
     */
    Handler timeoutHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (1 == msg.what) {
                LogUtils.w("等待UDP响应超时");
                // Removing any other queued message 1 keeps a second timeout from failing the run
                // again.
                timeoutHandler.removeMessages(1);
                MSmartError error = new MSmartError(Code.ERROR_DEVICE_CONNECT_SERVER_TIMEOU,
                        "Device connect server timeout!");
                failConfigure(error);

            }
            return true;
        }
    });

    /**
     * Ends the run with an error: reset tears everything down and rejoins the router first, and
     * only then is the caller told. The caller gets the original error whether the reconnect
     * succeeds or fails.
     */
    void failConfigure(MSmartError error) {
        if (ssid != null) {
            LogUtils.e("ConfigureManager",
                    "call on failure : " + error.toString() + "   start reconnect router ap : " + ssid);
        }
        // Kept in its own variable because the inner onError has a parameter also named error,
        // which would hide the error that must be reported.
        final MSmartError copyError = error;
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void msg) {
                Util.callOnFailure(configureCallback, copyError);
            }

            @Override
            public void onError(MSmartError error) {
                Util.callOnFailure(configureCallback, copyError);
            }
        });
    }

    /**
     * Reports the value of step, and callers call it before moving step on, so the report is for
     * the step just done: a step with ordinal 3 reports currentStep 4 of totalStep. Setting
     * retryCount to 0 gives the next step its own five retries.
     */
    void notifyProgress() {
        retryCount = 0;
        if (configureCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("totalStep", totalSteps);
            bundle.putInt("currentStep", step.ordinal() + 1);
            bundle.putString("currentStepDescription",
                    step.toString());
            bundle.putBoolean("isFinished", finished);
            // The last report carries the bind result and the device's SL data, and the scan
            // started in GET_BASE_INFORMATION is stopped here.
            if (finished) {
                BroadcastManager.getInstance().stopScan();
                bundle.putSerializable("device", bindResult);
                bundle.putByteArray("sl_udp_data", device.getSlData());
            }
            configureCallback.onComplete(bundle);
        }
        // After a finished run, reset rejoins the router and clears the run's fields; this happens
        // whether or not a callback is set, and after the result has been sent.
        if (finished) {
            reset(null);
        }
    }

    /**
     * Starts the work for the current step. Each case only starts an asynchronous call and
     * returns; the callbacks move step on and call executeStep again, so the chain goes on from
     * inside callbacks rather than in a loop.
     */
    void executeStep() {
        switch (step) {
            case ENABLE_WIFI:
                LogUtils.i("ConfigureManager", "start connect enable wifi");
                // Failing to turn Wi-Fi on ends the run at once, with no retry.
                WifiConnectivityManager.getInstance().setWifiEnabled(true,
                        new RequestCallback<Void>() {
                            @Override
                            public void onComplete(Void msg) {
                                LogUtils.i("ConfigureManager", "enable wifi success");
                                notifyProgress();
                                step = BindDeviceStep.FIND_ROUTER_AP;
                                executeStep();
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("ConfigureManager", "enable wifi failed :" + error.toString());
                                failConfigure(error);
                            }
                        });
                break;
            case FIND_ROUTER_AP:
                LogUtils.i("ConfigureManager", "start find router ap");
                WifiConnectivityManager.getInstance().connect(ssid,
                        password, capabilities, false, new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle msg) {
                                LogUtils.i("ConfigureManager", "connect router ap success : ssid = " + msg.getString("ssid") + ", capabilities = " + msg.getString("capabilities"));
                                // The security string reported by the Wi-Fi manager replaces the
                                // one passed to startConfigure for all later steps and reconnects.
                                capabilities = msg.getString("capabilities");
                                notifyProgress();
                                step = BindDeviceStep.CONNECT_MIDEA_AP;
                                executeStep();
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("ConfigureManager", "connect midea ap failed :" + error.toString());
                                failConfigure(error);
                            }
                        });
                break;
            case CONNECT_MIDEA_AP:
                if (deviceSsid != null) {
                    LogUtils.i("ConfigureManager", "start connect midea ap:" + deviceSsid);
                }
                // the device's own access point uses a fixed default password
                WifiConnectivityManager.getInstance().connect(deviceSsid,
                        "12345678", "", true, new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle msg) {
                                LogUtils.i("ConfigureManager", "connect midea ap success : " + msg.getString("ssid"));
                                notifyProgress();
                                step = BindDeviceStep.GET_BASE_INFORMATION;
                                executeStep();
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("ConfigureManager", "connect midea ap failed :" + error.toString());
                                // Only a Wi-Fi-disabled error is retried, and the retry goes back
                                // to enabling Wi-Fi, so the router is joined again before the
                                // access point; any other error fails the run.
                                if (error.getErrorCode() == Code.ERROR_WIFI_DISABLED) {
                                    step = BindDeviceStep.ENABLE_WIFI;
                                    if (cancelled) {
                                        LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                                        return;
                                    } else if (retryCount < 5) {
                                        retryCount++;
                                        LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                                        executeStep();
                                    } else {
                                        failConfigure(error);
                                    }
                                } else {
                                    failConfigure(error);
                                }
                            }
                        });
                break;
            case GET_BASE_INFORMATION: {
                LogUtils.i("ConfigureManager", "start get base information");
                // Scanning started here keeps running through later steps, FIND_DEVICE_IN_ROUTER
                // included, until reset or the final notifyProgress stops it.
                BroadcastManager.getInstance().startScan();
                BroadcastFilter broadcastFilter = new BroadcastFilter();
                broadcastFilter.addRules("SSID",
                        deviceSsid);
                // The same listener object is registered on each retry; baseInfoCallback removes
                // it on success and on error.
                BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE,
                        baseInfoCallback, broadcastFilter);

                break;
            }
            case WRITE_DEVICE_ID:
                LogUtils.i("ConfigureManager", "start write deviceID:" + device.toString());
                // A device that still reports the ID returned by Util.getDeviceId(null, null) gets
                // a new one built from its SSID and SN; any other ID is kept and the step is
                // reported done without a message.
                if (device.getHexDeviceId().equals(
                        Util.getDeviceId(null, null))) {
                    DataBodyNetAssignDevIDRequest assignRequest = new DataBodyNetAssignDevIDRequest();
                    assignRequest.mDeviceID = Util.getDeviceId(device.getSSID(), device.getSN());
                    assignRequest.mDeviceSN = device.getSN();
                    // The assignment message is addressed with the default ID the device has now,
                    // not the new one.
                    DataMessageAppliances assignMessage = new DataMessageAppliances(device.getType(),
                            Util.getDeviceId(null, null), (byte) 0, (short) 0, (short) 67);
                    assignMessage.mDataBody = assignRequest;
                    TcpManager.getInstance().send(device.getIP(),
                            device.getPort(), 5000,
                            assignMessage,
                            new RequestCallback<Bundle>() {
                                @Override
                                public void onComplete(Bundle msg) {
                                    DataMessageAppliances response = (DataMessageAppliances) msg
                                            .getSerializable(Code.BUNDLE_KEY_DATA);
                                    LogUtils.i("ConfigureManager", "write deviceID success : deviceID="
                                            + response.mDeviceID + "\nresponse = "
                                            + response.toString());
                                    device.setDeviceId(response.mDeviceID);
                                    notifyProgress();
                                    step = BindDeviceStep.GET_AO_INFORMATION;
                                    executeStep();
                                }

                                @Override
                                public void onError(MSmartError error) {
                                    LogUtils.e("ConfigureManager", "write deviceId failed : " + error.toString());
                                    // Every failure here goes back to GET_BASE_INFORMATION, so the
                                    // device is found by scan again before the ID is written
                                    // again; a timeout that uses up the retries is reported as the
                                    // write-ID timeout code, other errors as they are.
                                    if (error.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT) {
                                        step = BindDeviceStep.GET_BASE_INFORMATION;
                                        MSmartError e = new MSmartError(Code.ERROR_WRITE_DEVICE_ID_TIMEOUT);
                                        if (cancelled) {
                                            LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                                            return;
                                        } else if (retryCount < 5) {
                                            retryCount++;
                                            LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                                            executeStep();
                                        } else {
                                            failConfigure(e);
                                        }
                                    } else {
                                        step = BindDeviceStep.GET_BASE_INFORMATION;
                                        if (cancelled) {
                                            LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                                            return;
                                        } else if (retryCount < 5) {
                                            retryCount++;
                                            LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                                            executeStep();
                                        } else {
                                            failConfigure(error);
                                        }
                                    }
                                }
                            });
                } else {
                    LogUtils.i("ConfigureManager", "no need to write deviceId : " + device.getHexDeviceId());
                    notifyProgress();
                    step = BindDeviceStep.GET_AO_INFORMATION;
                    executeStep();
                }
                break;
            case GET_AO_INFORMATION: {
                LogUtils.i("ConfigureManager", "start get a0 information");
                // Built with the device's current subtype and protocol version; the reply gives
                // the values used by the next two messages.
                DataMessageAppliances informationMessage = new DataMessageAppliances(device.getType(),
                        device.getHexDeviceId(), device.getProtocolVersion(),
                        device.getSubType(), (short) 32);
                informationMessage.mDataBody = new DataBodyDevGetInformationRequest();
                TcpManager.getInstance().send(device.getIP(),
                        device.getPort(), 5000,
                        informationMessage, new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle msg) {
                                DataMessageAppliances response = (DataMessageAppliances) msg
                                        .getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.i("ConfigureManager", "get a0 information success : response = " + response.toString());
                                try {
                                    // A reply whose body is not of this response type throws
                                    // ClassCastException, which retries this step and, once
                                    // retries run out, fails with error code 4008.
                                    DataBodyDevGetInformationResponse body = (DataBodyDevGetInformationResponse) response.mDataBody;
                                    device.setSubType(body.mDeviceSubType);
                                    device.setProtocolVersion(response.mDeviceProtocol);
                                    notifyProgress();
                                    step = BindDeviceStep.WRITE_WIFI_CONFIGURE;
                                    executeStep();
                                } catch (ClassCastException e) {
                                    LogUtils.e("ConfigureManager", "getA0Information failed : " + e.toString());
                                    step = BindDeviceStep.GET_AO_INFORMATION;
                                    MSmartError error = new MSmartError(4008);
                                    if (cancelled) {
                                        LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                                        return;
                                    } else if (retryCount < 5) {
                                        retryCount++;
                                        LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                                        executeStep();
                                    } else {
                                        failConfigure(error);
                                    }
                                }
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("ConfigureManager", "get a0 information failed : " + error.toString());
                                // A timeout is not a failure here: subtype and protocol version
                                // fall back to 0 and the run goes on. Other errors retry this
                                // step.
                                if (error.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT) {
                                    LogUtils.i("ConfigureManager", "a0 has no response,set value by default(0)");
                                    device.setSubType((short) 0);
                                    device.setProtocolVersion((byte) 0);
                                    notifyProgress();
                                    step = BindDeviceStep.WRITE_WIFI_CONFIGURE;
                                    executeStep();
                                } else {
                                    step = BindDeviceStep.GET_AO_INFORMATION;
                                    if (cancelled) {
                                        LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                                        return;
                                    } else if (retryCount < 5) {
                                        retryCount++;
                                        LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                                        executeStep();
                                    } else {
                                        failConfigure(error);
                                    }
                                }
                            }
                        });
                break;
            }
            case WRITE_WIFI_CONFIGURE: {
                LogUtils.i("ConfigureManager", "start write wifi configure");
                DataMessageAppliances wifiMessage = new DataMessageAppliances(device.getType(),
                        device.getHexDeviceId(), device.getProtocolVersion(),
                        device.getSubType(), (short) 104);
                DataBodyNetConfigWifiRequest wifiRequest = new DataBodyNetConfigWifiRequest();
                // The encryption mode is the ordinal of the security type worked out from
                // capabilities, so it depends on the order of WifiSecurityType's constants.
                wifiRequest.encryptMode = (byte) WifiSecurityType.getScanResultSecurity(capabilities).ordinal();
                // The cast to byte keeps only the low 8 bits: an 8-byte SSID gives 8, while a
                // 200-byte one would be stored as -56.
                wifiRequest.ssidLenght = (byte) ssid.getBytes().length;
                wifiRequest.ssidContent = ssid;
                // The password length is its byte count in the platform default charset, as for
                // the SSID.
                wifiRequest.passwordLenght = (byte) password.getBytes().length;
                wifiRequest.passwordContent = password;
                wifiMessage.mDataBody = wifiRequest;
                TcpManager.getInstance().send(device.getIP(),
                        device.getPort(), 5000,
                        wifiMessage,
                        new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle msg) {
                                DataMessageAppliances response = (DataMessageAppliances) msg
                                        .getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.i("ConfigureManager", "write wifi configure complete : response = " + response.toString());
                                DataBodyNetConfigWifiResponse body = (DataBodyNetConfigWifiResponse) response.mDataBody;
                                // Only result 0 counts as success; any other result ends the run
                                // with no retry, whereas transport errors below retry this step.
                                if (body.result == 0) {
                                    LogUtils.i("ConfigureManager", "write wifi configure success");
                                    notifyProgress();
                                    step = BindDeviceStep.SWIFT_AP_TO_STA;
                                    executeStep();
                                } else {
                                    LogUtils.e("ConfigureManager", "write wifi configure failed : result = " + (int) body.result);
                                    failConfigure(new MSmartError(Code.ERROR_WRITE_WIFI_CONFIGURE_FAILED));
                                }
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("ConfigureManager", "write wifi configure failed ：" + error.toString());
                                // A timeout that uses up the retries is reported as the
                                // write-Wi-Fi timeout code; other errors are reported as they are.
                                if (error.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT) {
                                    step = BindDeviceStep.WRITE_WIFI_CONFIGURE;
                                    MSmartError e = new MSmartError(Code.ERROR_WRITE_WIFI_CONFIGURE_TIMEOUT);
                                    if (cancelled) {
                                        LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                                        return;
                                    } else if (retryCount < 5) {
                                        retryCount++;
                                        LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                                        executeStep();
                                    } else {
                                        failConfigure(e);
                                    }
                                } else {
                                    step = BindDeviceStep.WRITE_WIFI_CONFIGURE;
                                    if (cancelled) {
                                        LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                                        return;
                                    } else if (retryCount < 5) {
                                        retryCount++;
                                        LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                                        executeStep();
                                    } else {
                                        failConfigure(error);
                                    }
                                }
                            }
                        });

                break;
            }
            case SWIFT_AP_TO_STA: {
                LogUtils.i("ConfigureManager", "start swift ap to sta");
                DataMessageAppliances switchMessage = new DataMessageAppliances(device.getType(),
                        device.getHexDeviceId(), device.getProtocolVersion(),
                        device.getSubType(), (short) 129);
                DataBodyNetSwitchWifiModeRequest switchRequest = new DataBodyNetSwitchWifiModeRequest();
                // Asks for mode 2, and the switch is accepted only if the reply echoes mode 2; any
                // other mode fails the run with no retry.
                switchRequest.mode = 2;
                switchMessage.mDataBody = switchRequest;
                TcpManager.getInstance().send(device.getIP(),
                        device.getPort(), 5000,
                        switchMessage, new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle msg) {
                                DataMessageAppliances response = (DataMessageAppliances) msg
                                        .getSerializable(Code.BUNDLE_KEY_DATA);
                                LogUtils.i("ConfigureManager", "swift ap to sta complete : response = " + response.toString());
                                DataBodyNetSwitchWifiModeResponse body = (DataBodyNetSwitchWifiModeResponse) response.mDataBody;
                                if (body.mode == 2) {
                                    LogUtils.i("ConfigureManager", "swift ap to sta success");
                                    notifyProgress();
                                    // TCP state from the session over the device's access point is
                                    // reset before the phone leaves that network for the router.
                                    TcpManager.getInstance().reset(null);
                                    step = BindDeviceStep.CONNECT_ROUTER_AP;
                                    executeStep();
                                } else {
                                    LogUtils.e("ConfigureManager", "write wifi configure failed : mode = " + (int) body.mode);
                                    failConfigure(new MSmartError(Code.ERROR_SWIFT_AP_TO_STA_FAILED));
                                }
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("ConfigureManager", "swift ap to sta failed");
                                if (error.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT) {
                                    step = BindDeviceStep.SWIFT_AP_TO_STA;
                                    // Timeouts and other errors both retry this step; a timeout
                                    // that uses up the retries reports the switch-failed code,
                                    // other errors report themselves.
                                    MSmartError e = new MSmartError(Code.ERROR_SWIFT_AP_TO_STA_FAILED);
                                    if (cancelled) {
                                        LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                                        return;
                                    } else if (retryCount < 5) {
                                        retryCount++;
                                        LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                                        executeStep();
                                    } else {
                                        failConfigure(e);
                                    }
                                } else {
                                    step = BindDeviceStep.SWIFT_AP_TO_STA;
                                    if (cancelled) {
                                        LogUtils.w("ConfigureManager", "task is cancelled,no need to retry");
                                        return;
                                    } else if (retryCount < 5) {
                                        retryCount++;
                                        LogUtils.i("ConfigureManager", "retry :" + step + "  times:" + retryCount);
                                        executeStep();
                                    } else {
                                        failConfigure(error);
                                    }
                                }
                            }
                        });

                break;
            }
            case CONNECT_ROUTER_AP:
                LogUtils.i("ConfigureManager", "start connect router ap");
                // The device was sent the router credentials and told to switch to station mode,
                // so after rejoining the router the next step looks for it there. Any error fails
                // the run with no retry.
                WifiConnectivityManager.getInstance().connect(ssid,
                        password, capabilities, true, new RequestCallback<Bundle>() {
                            @Override
                            public void onComplete(Bundle msg) {
                                LogUtils.i("ConfigureManager", "connect router ap success : " + msg.getString("ssid"));
                                notifyProgress();
                                step = BindDeviceStep.FIND_DEVICE_IN_ROUTER;
                                executeStep();
                            }

                            @Override
                            public void onError(MSmartError error) {
                                LogUtils.e("ConfigureManager", "connect router ap failed :" + error.toString());
                                failConfigure(error);
                            }
                        });

                break;
            case FIND_DEVICE_IN_ROUTER: {
                LogUtils.i("ConfigureManager", "start find device in router");
                // No startScan here: scanning is still running from GET_BASE_INFORMATION. The
                // filter is the same device SSID as in the first scan.
                BroadcastFilter broadcastFilter = new BroadcastFilter();
                broadcastFilter.addRules("SSID",
                        deviceSsid);
                BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE,
                        findDeviceCallback, broadcastFilter);
                // The period does not end on its own: message 1 fails the run if the device has
                // not shown up on the router network within a minute.
                timeoutHandler.sendEmptyMessageDelayed(1, 60 * 1000);

                break;
            }
            case ACTIVE_DEVICE:
                LogUtils.i("ConfigureManager", "start active device");
                // The serial number sent to the server comes from the QR code, not from the SN the
                // device broadcast.
                final String sn = Util.getSNFromQRCode(qrCode);
                AsyncClient
                        .post(Urls.command_third_open_device_bind,
                                new ServerRequest().thirdDeviceBind(userAccount, sn, device),
                                new BaseJsonHttpResponseHandler<ThirdDeviceBindResult>(
                                        new TypeToken<BaseResult<ThirdDeviceBindResult>>() {
                                        }.getType()) {
                                    @Override
                                    public void onFailure(MSmartError error) {
                                        // A server failure ends the run with no retry.
                                        LogUtils.e("ConfigureManager", "active device failed : " + error.toString());
                                        failConfigure(error);
                                    }

                                    @Override
                                    public void onSuccess(String response,
                                                          BaseResult<ThirdDeviceBindResult> result) {
                                        bindResult = result.getResult();
                                        // The device ID is replaced by the server's virtual ID,
                                        // and finished makes notifyProgress send the last report
                                        // and then reset.
                                        device.setDeviceId(result.getResult().getVirtualId());
                                        finished = true;
                                        notifyProgress();
                                    }
                                });
                break;
            default:
                break;
        }
    }

    /**
     * Clears the run's connection data and flags. qrCode, userAccount, configureCallback, step and
     * bindResult keep their values; startConfigure overwrites all of them except bindResult.
     */
    void clearInfo() {
        this.deviceSsid = null;
        this.ssid = null;
        this.password = null;
        this.capabilities = null;
        this.retryCount = 0;
        this.device = null;
        this.finished = false;
        this.cancelled = false;
        LogUtils.d("ConfigureManager", "clean info");
    }

    /**
     * Stops every part of a run and rejoins the router. cancelled is set first so retry branches
     * of callbacks still in flight return without rerunning a step. When ssid is known, clearInfo
     * and the callback wait for the reconnect, so cancelled stays true until it ends; with no ssid
     * the fields are cleared at once.
     */
    @Override
    public void reset(final RequestCallback<Void> callback) {
        LogUtils.i("ConfigureManager", "start reset");
        cancelled = true;
        timeoutHandler.removeMessages(1);
        TcpManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(baseInfoCallback);
        BroadcastManager.getInstance().unregisterListener(findDeviceCallback);
        BroadcastManager.getInstance().stopScan();
        WifiConnectivityManager.getInstance().reset(null);
        // The reconnect uses the last known security string, which may be the one the Wi-Fi
        // manager reported rather than the caller's.
        if (ssid != null) {
            LogUtils.i("ConfigureManager", "start reconnect :" + ssid);
            WifiConnectivityManager.getInstance().connect(ssid, password, capabilities, false, new RequestCallback<Bundle>() {
                @Override
                public void onComplete(Bundle msg) {
                    LogUtils.i("ConfigureManager", "reconnect success : " + msg.getString("ssid"));
                    clearInfo();
                    Util.callOnSuccess(callback, null);
                }

                @Override
                public void onError(MSmartError error) {
                    LogUtils.i("ConfigureManager", "reconnect failed : " + error.toString());
                    clearInfo();
                    Util.callOnFailure(callback, error);
                }
            });
        } else {
            LogUtils.i("ConfigureManager", "reset success");
            clearInfo();
            Util.callOnSuccess(callback, null);
        }
    }

    /**
     * Entry point of a run. A null callback is rejected through Util.notNull; a null password,
     * ssid or qrCode is reported through the callback and leaves every field as it was, while
     * capabilities and userAccount may be null. The device SSID used by both scans is derived from
     * the QR code.
     */
    @Override
    public void startConfigure(String ssid,
                               String password, String capabilities,
                               String qrCode, String userAccount,
                               RequestCallback<Bundle> callBack) {
        Util.notNull(callBack, "startConfigure callBack");
        if (password == null || ssid == null || qrCode == null) {
            LogUtils.e("ConfigureManager", "start configure failed : " + Code.getCodeMessage(Code.ERROR_START_CONFIGURE_PARAMS_INVALID));
            Util.callOnFailure(callBack, Code.ERROR_START_CONFIGURE_PARAMS_INVALID);
            return;
        }
        this.ssid = ssid;
        this.password = password;
        this.capabilities = capabilities;
        this.qrCode = qrCode;
        this.deviceSsid = Util.getSSIDFromQRCode(qrCode);
        this.userAccount = userAccount;
        this.configureCallback = callBack;
        // cancelled is not touched here; it goes back to false only when clearInfo runs.
        this.step = BindDeviceStep.ENABLE_WIFI;
        this.finished = false;
        executeStep();
    }
}

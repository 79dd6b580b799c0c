/*
 * Runs device network configuration as a state machine. runCurrentStep switches on the step field,
 * and each asynchronous callback sets the next step and calls runCurrentStep again. The flow
 * enables Wi‑Fi and multicasts the router SSID, password and a two-byte random code through
 * MLCManager. It then listens for device UDP replies via BroadcastManager until one matches the
 * target ssid or echoes the random code. A matched device may get a new device ID over TCP and
 * have its A0 information read before activation. retryCount is shared by all retrying steps and
 * is capped at five; reset clears it and stops the multicast, the listener and the TCP and Wi‑Fi
 * managers.
 */
package com.branoro.msmartsdk.middleware.third.configure.msc;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.configure.MLCManager;
import com.branoro.msmartsdk.common.configure.TcpManager;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationRequest;
import com.branoro.msmartsdk.common.datas.DataBodyDevGetInformationResponse;
import com.branoro.msmartsdk.common.datas.DataBodyNetAssignDevIDRequest;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.security.SecureRandom;
import java.util.ArrayList;

public class AddMSCDeviceManager implements IAddMSCDeviceManager {
    /**
     * Two random bytes, each 1 to 126, made whenever MSC_MULTI_BROADCAST runs; a UDP reply matches
     * when its random code equals the hex of these bytes padded with zero bytes to 16.
     */
    byte[] randomCode;
    /**
     * True only while reset runs; every retry branch checks it, so a callback arriving during
     * cancellation does not restart a step.
     */
    boolean resetting;
    /**
     * Shared by the UDP, device-ID and A0 steps and not cleared between them. Failures at counts 0
     * to 4 each increment it and retry, so the sixth failure overall reports the error.
     */
    int retryCount;
    /**
     * Read by runCurrentStep; callbacks set it before calling runCurrentStep again, and retry
     * branches set it to the step to repeat.
     */
    AddMSCDeviceStep step;
    /**
     * Target device SSID; when non-empty, the UDP listener filters on it and takes the first reply
     * instead of matching the random code. reset leaves it in place.
     */
    String ssid;
    /**
     * The caller's callback. reset does not clear this field, so handleFailure can still report
     * through it after resetting.
     */
    RequestCallback<Bundle> callback;
    /**
     * Device picked from the UDP replies, later updated with its ID, subtype and protocol; reset
     * sets it to null.
     */
    DataDevice device;
    private final String channelAction = "time_action_create_channel_msc";
    private String routerBssid;
    private String routerSsid;
    private String password;

    /**
     * Sends the multicast carrying the router credentials; it is only stopped from reset.
     */
    private MLCManager mlcManager = new MLCManager();

    @Override
    public void startConfigure(String ssid, String routerSsid,
                               String password, String routerBssid,
                               RequestCallback<Bundle> callback) {
        Util.notNull(callback, "startConfigure callBack");

        // routerSsid and password only need to be non-null, so empty strings pass; ssid must be
        // non-empty and routerBssid is not checked.
        if (!(password != null && routerSsid != null && !TextUtils.isEmpty(ssid))) {
            LogUtils.e("AddMSCDeviceManager", "start configure failed : " + Code.getCodeMessage(Code.ERROR_START_CONFIGURE_PARAMS_INVALID));
            Util.callOnFailure(callback, Code.ERROR_START_CONFIGURE_PARAMS_INVALID);
            return;
        }

        IntentFilter intent = new IntentFilter();
        intent.addAction(channelAction);

        // Every later step reads these values from the instance, so they are stored before the
        // first step runs.
        this.ssid = ssid;
        this.routerSsid = routerSsid;
        this.password = password;
        this.routerBssid = routerBssid;
        this.callback = callback;
        // Always starts at ENABLE_WIFI; retryCount is left as it is, and only reset and
        // notifyConfigureSuccess set it to zero.
        this.step = AddMSCDeviceStep.ENABLE_WIFI;
        runCurrentStep();
    }

    /**
     * Receives batches of UDP device replies. A remainTimes above zero means listening continues,
     * so a batch with no match just returns and waits for the next batch.
     */
    RequestCallback<Bundle> broadcastListener = new RequestCallback<Bundle>() {
        @Override
        public void onComplete(Bundle data) {
            LogUtils.d("AddMSCDeviceManager", "get UDP onComplete");
            ArrayList<DataDevice> devices = (ArrayList) data.getSerializable("result_list");
            int remainTimes = data.getInt("remainTimes");

            if (remainTimes > 0) {
                if (devices.size() > 0) {
                    // With a target ssid, the listener filter already limits replies to that SSID,
                    // so the first device is taken.
                    if (!TextUtils.isEmpty(ssid)) {
                        device = devices.get(0);
                        BroadcastManager.getInstance().unregisterListener(broadcastListener);
                        LogUtils.d("AddMSCDeviceManager", "get UDP response success!");
                        // A zero identification timeout continues to writing the device ID; any
                        // other value ends the flow at once with success.
                        if (device.getIdentificationTimeOut() == 0) {
                            step = AddMSCDeviceStep.WRITE_DEVICE_ID;
                            runCurrentStep();
                        } else {
                            LogUtils.d("AddMSCDeviceManager", "need identification");
                            notifyConfigureSuccess();
                        }
                    } else {
                        String rc;
                        for (DataDevice dev : devices) {
                            rc = dev.getRandomCode();
                            LogUtils.d("AddMSCDeviceManager", "get UDP response!randomCode:" + rc);
                            // Skips codes that are empty or made only of '0' characters; for
                            // example, "0000" becomes empty once its zeros are removed.
                            if (!(TextUtils.isEmpty(rc) || TextUtils.isEmpty(rc.replaceAll("0", "")))) {
                                // Expected code: a 16-byte array whose first two bytes are
                                // randomCode and whose other fourteen are zero, turned into text
                                // by Util.bytesToHexString and compared as a string.
                                byte[] rcStart = new byte[16];
                                System.arraycopy(randomCode, 0, rcStart, 0, 2);
                                if (rc.equals(Util.bytesToHexString(rcStart))) {
                                    device = dev;
                                    device.setRandomCode(rc);
                                    // Unregistering before moving on stops later batches from
                                    // choosing a second device.
                                    BroadcastManager.getInstance().unregisterListener(broadcastListener);
                                    LogUtils.d("AddMSCDeviceManager", "get UDP response success!randomCode " + device);
                                    if (device.getIdentificationTimeOut() == 0) {
                                        step = AddMSCDeviceStep.WRITE_DEVICE_ID;
                                        runCurrentStep();
                                        return;
                                    }
                                    LogUtils.d("AddMSCDeviceManager", "need identification");
                                    notifyConfigureSuccess();
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            }
            // A remainTimes of zero or below counts as a listening timeout; the retry goes back to
            // GET_UDP_RESPONSE, which registers the listener again and keeps the same randomCode.
            LogUtils.d("AddMSCDeviceManager", "get UDP response timeout!");
            step = AddMSCDeviceStep.GET_UDP_RESPONSE;
            if (resetting) {
                LogUtils.w("AddMSCDeviceManager", "task is cancelled,no need to retry");
            } else if (retryCount >= 5) {
                handleFailure(new MSmartError(Code.ERROR_BROADCAST_GET_MSC_UDP_INFO_TIMEOUT));
            } else {
                retryCount++;
                LogUtils.i("AddMSCDeviceManager", "retry :" + step + "  times:" + retryCount);
                runCurrentStep();
            }
        }

        @Override
        public void onError(MSmartError mSmartError) {
            // The listener is removed on error before deciding, so a retry registers it afresh.
            BroadcastManager.getInstance().unregisterListener(broadcastListener);
            LogUtils.d("AddMSCDeviceManager", "get UDP response errror!  errorMsg= " + mSmartError.getErrorMsg() + ",errorCode =" + mSmartError.getErrorCode());
            step = AddMSCDeviceStep.GET_UDP_RESPONSE;
            if (resetting) {
                LogUtils.w("AddMSCDeviceManager", "task is cancelled,no need to retry");
            } else if (retryCount >= 5) {
                handleFailure(mSmartError);
            } else {
                retryCount++;
                LogUtils.i("AddMSCDeviceManager", "retry :" + step + "  times:" + retryCount);
                runCurrentStep();
            }
        }
    };

    /**
     * Advances the flow. Cases without a return fall through, so one call can run
     * CONNECT_ROUTER_AP, then MSC_MULTI_BROADCAST, then GET_UDP_RESPONSE.
     */
    void runCurrentStep() {
        switch (step) {
            case ENABLE_WIFI:
                LogUtils.i("AddMSCDeviceManager", "start connect enable wifi");
                // Asynchronous; only the success callback moves on, and a failure goes straight to
                // handleFailure without retrying.
                WifiConnectivityManager.getInstance().setWifiEnabled(true, new RequestCallback<Void>() {
                    @Override
                    public void onComplete(Void date) {
                        LogUtils.d("AddMSCDeviceManager", "enable wifi success");
                        step = AddMSCDeviceStep.CONNECT_ROUTER_AP;
                        runCurrentStep();
                    }

                    @Override
                    public void onError(MSmartError e) {
                        LogUtils.e("AddMSCDeviceManager", "enable wifi failed :" + e.toString());
                        handleFailure(e);
                    }
                });
                return;
            // No connection work happens here: the step is set and control falls through to the
            // multicast.
            case CONNECT_ROUTER_AP:
                //连接路由器AP
                step = AddMSCDeviceStep.MSC_MULTI_BROADCAST;
            case MSC_MULTI_BROADCAST:
                LogUtils.i("AddMSCDeviceManager", "start send MSC multi-broadcast packets : key:" + "");
                SecureRandom random = new SecureRandom();
                // nextInt(126) returns 0 to 125, so adding 1 gives 1 to 126; each byte is non-zero
                // and fits a signed byte without wrapping.
                byte first = (byte) (random.nextInt(126) + 1);
                byte second = (byte) (random.nextInt(126) + 1);
                randomCode = new byte[]{first, second};

                LogUtils.i("AddMSCDeviceManager", "send MLC multi-broadcast initRadomCode : " + first + " " + second);

                // Multicast errors are only logged; the flow moves on to listening anyway, and a
                // failed send surfaces only through the UDP timeout path.
                mlcManager.startSendMulticast(routerSsid, password, randomCode, new RequestCallback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        LogUtils.i("AddMSCDeviceManager", "send MLC multi-broadcast onComplete:");
                    }

                    @Override
                    public void onError(MSmartError mSmartError) {
                        LogUtils.e("AddMSCDeviceManager", "send MLC multi-broadcast failed : " + mSmartError.toString());
                    }
                });
                //开始监听
                step = AddMSCDeviceStep.GET_UDP_RESPONSE;
            case GET_UDP_RESPONSE:
                LogUtils.i("AddMSCDeviceManager", "start get udp response");
                BroadcastFilter filter = new BroadcastFilter();
                // Without a target ssid no rule is added, and replies are matched by random code
                // in the listener.
                if (!TextUtils.isEmpty(ssid)) {
                    filter.addRules("SSID", ssid);
                }
                BroadcastManager.getInstance().registerListenerByPeriod(2147483647, broadcastListener, filter);
                return;
            case WRITE_DEVICE_ID:
                LogUtils.i("AddMSCDeviceManager", "start write deviceID:" + device.toString());
                // Only a device still reporting the ID returned by Util.getDeviceId(null, null)
                // gets a new ID; any other device skips the write.
                if (device.getHexDeviceId().equals(Util.getDeviceId(null, null))) {
                    TcpManager tcpManager = TcpManager.getInstance();
                    String ip = device.getIP();
                    int port = device.getPort();
                    byte type = device.getType();
                    String deviceSsid = device.getSSID();
                    String sn = device.getSN();
                    DataBodyNetAssignDevIDRequest request = new DataBodyNetAssignDevIDRequest();
                    // The new ID is derived from the device's SSID and serial number and sent in a
                    // message addressed with the default ID.
                    request.mDeviceID = Util.getDeviceId(deviceSsid, sn);
                    request.mDeviceSN = sn;
                    DataMessageAppliances appliances = new DataMessageAppliances(type, Util.getDeviceId(null, null),
                            (byte) 0, (short) 0, (short) 67);
                    appliances.mDataBody = request;
                    tcpManager.send(ip, port, 5000, appliances, new RequestCallback<Bundle>() {
                                @Override
                                public void onComplete(Bundle result) {
                                    DataMessageAppliances mDataMessageAppliances = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                                    LogUtils.d("AddMSCDeviceManager", "write deviceID success : deviceID=" + mDataMessageAppliances.mDeviceID + "\nresponse = " + mDataMessageAppliances.toString());
                                    // The ID from the response message header replaces the
                                    // device's ID before the A0 step.
                                    device.setDeviceId(mDataMessageAppliances.mDeviceID);
                                    step = AddMSCDeviceStep.GET_AO_INFORMATION;
                                    runCurrentStep();
                                }

                                @Override
                                public void onError(MSmartError mSmartError) {
                                    LogUtils.e("AddMSCDeviceManager", "write deviceId failed : " + mSmartError.toString());
                                    // A failed write goes back to GET_UDP_RESPONSE rather than
                                    // repeating the write, so the device is rediscovered before
                                    // the next attempt.
                                    step = AddMSCDeviceStep.GET_UDP_RESPONSE;
                                    if (resetting) {
                                        LogUtils.w("AddMSCDeviceManager", "task is cancelled,no need to retry");
                                    } else if (retryCount >= 5) {
                                        handleFailure(new MSmartError(Code.ERROR_WRITE_DEVICE_ID_TIMEOUT));
                                    } else {
                                        retryCount++;
                                        LogUtils.i("AddMSCDeviceManager", "retry :" + step + "  times:" + retryCount);
                                        runCurrentStep();
                                    }
                                }
                            });
                } else {
                    LogUtils.d("AddMSCDeviceManager", "no need to write deviceId : " + device.getHexDeviceId());
                    step = AddMSCDeviceStep.GET_AO_INFORMATION;
                    runCurrentStep();
                }
                return;
            case GET_AO_INFORMATION:
                LogUtils.d("AddMSCDeviceManager", "configure type " + device.getConfigureType() + " 如果为第一代配网，则获取A0;如果为第二代配网，则下一步");
                // Type 0 and any unknown type read A0 information; type 1 goes straight to
                // ACTIVE_DEVICE.
                switch (device.getConfigureType()) {
                    case 0:
                        requestA0Information();
                        return;
                    case 1:
                        step = AddMSCDeviceStep.ACTIVE_DEVICE;
                        runCurrentStep();
                        return;
                    default:
                        LogUtils.w("AddMSCDeviceManager", "configure type invalid!");
                        requestA0Information();
                        return;
                }
            case ACTIVE_DEVICE:
                LogUtils.d("AddMSCDeviceManager", "ACTIVE_DEVICE");
        }
    }

    /**
     * Asks the device for its A0 information over TCP, using its current type, ID, protocol and
     * subtype. It stores the returned subtype and protocol, then moves to ACTIVE_DEVICE, and does
     * nothing when device is null.
     */
    private void requestA0Information() {
        LogUtils.i("AddMSCDeviceManager", "start get a0 information");
        if (device != null) {
            TcpManager tcpManager = TcpManager.getInstance();
            String ip = device.getIP();
            int port = device.getPort();
            DataMessageAppliances appliances = new DataMessageAppliances(device.getType(), device.getHexDeviceId(),
                    device.getProtocolVersion(), device.getSubType(), (short) 32);
            appliances.mDataBody = new DataBodyDevGetInformationRequest();
            tcpManager.send(ip, port, 5000, appliances, new RequestCallback<Bundle>() {
                        @Override
                        public void onComplete(Bundle result) {
                            DataMessageAppliances dataMessageAppliances = (DataMessageAppliances) result.getSerializable(Code.BUNDLE_KEY_DATA);
                            LogUtils.d("AddMSCDeviceManager", "get a0 information success : response = " + dataMessageAppliances.toString());
                            try {
                                // A body of another type throws ClassCastException, which is
                                // handled as a retryable failure of this step.
                                DataBodyDevGetInformationResponse infoResponse = (DataBodyDevGetInformationResponse) dataMessageAppliances.mDataBody;
                                device.setSubType(infoResponse.mDeviceSubType);
                                device.setProtocolVersion(dataMessageAppliances.mDeviceProtocol);
                                step = AddMSCDeviceStep.ACTIVE_DEVICE;
                                runCurrentStep();
                            } catch (ClassCastException e) {
                                LogUtils.e("AddMSCDeviceManager", "getA0Information failed : " + e.toString());
                                step = AddMSCDeviceStep.GET_AO_INFORMATION;
                                if (resetting) {
                                    LogUtils.w("AddMSCDeviceManager", "task is cancelled,no need to retry");
                                } else if (retryCount >= 5) {
                                    handleFailure(new MSmartError(4008));
                                } else {
                                    retryCount++;
                                    LogUtils.i("AddMSCDeviceManager", "retry :" + step + "  times:" + retryCount);
                                    runCurrentStep();
                                }
                            }
                        }

                        @Override
                        public void onError(MSmartError mSmartError) {
                            LogUtils.e("AddMSCDeviceManager", "get a0 information failed : " + mSmartError.toString());
                            // A send timeout is not retried: subtype and protocol default to zero
                            // and the flow continues. Any other error retries this step under the
                            // shared counter.
                            if (mSmartError.getErrorCode() == Code.ERROR_TCP_SEND_TIMEOUT) {
                                LogUtils.w("AddMSCDeviceManager", "a0 has no response,set value by default(0)");
                                device.setSubType((short) 0);
                                device.setProtocolVersion((byte) 0);
                                step = AddMSCDeviceStep.ACTIVE_DEVICE;
                                runCurrentStep();
                                return;
                            }
                            step = AddMSCDeviceStep.GET_AO_INFORMATION;
                            if (resetting) {
                                LogUtils.w("AddMSCDeviceManager", "task is cancelled,no need to retry");
                            } else if (retryCount >= 5) {
                                handleFailure(mSmartError);
                            } else {
                                retryCount++;
                                LogUtils.i("AddMSCDeviceManager", "retry :" + step + "  times:" + retryCount);
                                runCurrentStep();
                            }
                        }
                    });
        }
    }

    // Hands the found device to the caller and clears the configuration state.
    private void notifyConfigureSuccess() {
        // The bundle takes the device before reset sets the field to null, so the caller's result
        // is built first.
        retryCount = 0;
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("device", device);
            callback.onComplete(bundle);
        }
        reset(null);
    }

    /**
     * Resets first and only then reports the original error to the stored callback, whether reset
     * ends in success or error; the log masks the password.
     */
    void handleFailure(final MSmartError exception) {
        LogUtils.e("AddMSCDeviceManager", "call on failure : " + exception.toString() + "   start reconnect router ap : " + routerSsid + " password :******");
        reset(new RequestCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                Util.callOnFailure(callback, exception);
            }

            @Override
            public void onError(MSmartError e) {
                Util.callOnFailure(callback, exception);
            }
        });
    }

    @Override
    public void reset(RequestCallback<Void> callback) {
        LogUtils.d("AddMSCDeviceManager", "start reset");
        resetting = true;
        TcpManager.getInstance().reset(null);
        WifiConnectivityManager.getInstance().reset(null);
        BroadcastManager.getInstance().unregisterListener(broadcastListener);
        mlcManager.stopSendMulticast();
        LogUtils.d("AddMSCDeviceManager", "reset success");
        routerSsid = null;
        routerBssid = null;
        password = null;
        retryCount = 0;
        device = null;
        resetting = false;
        LogUtils.d("AddMSCDeviceManager", "clean info");
        Util.callOnSuccess(callback, null);
    }
}

/*
 * Activates a third-party device in two stages: it broadcast-scans the local network until a
 * device matching the QR code's SSID or the decoded serial number shows up, then posts a bind
 * request for that device to the server. Each start method fills the shared fields and calls
 * runStage. The chosen scan listener then sets stage to ACTIVE_DEVICE and calls runStage again,
 * and DeviceBindResponseHandler ends the run. The package-private fields are read and written
 * directly by those listeners and the handler, so one manager carries one activation at a time.
 */
package com.branoro.msmartsdk.middleware.third.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.configure.BroadcastManager;
import com.branoro.msmartsdk.common.datas.DataDevice;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.net.http.AsyncClient;
import com.branoro.msmartsdk.common.externalLibs.asyncHttp.RequestParams;
import com.branoro.msmartsdk.common.net.http.ServerRequest;
import com.branoro.msmartsdk.common.net.http.models.ThirdDeviceBindResult;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Urls;
import com.branoro.msmartsdk.common.utils.Util;

public class ActiveDeviceManager {
    public static final int ACTIVE_TYPE_QRCODE = 1;
    public static final int ACTIVE_TYPE_SN = 2;
    String tag = "ActiveDeviceManager";
    RequestCallback<Bundle> scanListener;
    ActiveStage stage;
    String sn;
    String qrCode;
    /**
     * Counts scan rounds retried after a timeout or error; the listeners fail the run once it
     * reaches 5, and cleanup sets it back to 0.
     */
    int retryCount;
    DataDevice device;
    ThirdDeviceBindResult bindResult;
    RequestCallback<Bundle> callback;
    private String account;
    private int activeType;


    /**
     * The SN sent in the bind request comes from the QR code, while the scan matches on the QR
     * code's SSID.
     */
    public void startActiveDevice(String account, String qrCode, RequestCallback<Bundle> callback) {
        this.activeType = ACTIVE_TYPE_QRCODE;
        scanListener = new QrCodeScanListener(this);
        this.account = account;
        this.qrCode = qrCode;
        this.callback = callback;
        this.sn = Util.getSNFromQRCode(qrCode);
        this.stage = ActiveStage.FIND_DEVICE_IN_ROUTER;
        runStage();
    }

    /**
     * The sn is kept as given for the bind request; the scan filter and SnScanListener match on
     * its Util.decodeAES128 form.
     */
    public void startActiveDeviceBySn(String account, String sn, RequestCallback<Bundle> callback) {
        this.activeType = ACTIVE_TYPE_SN;
        scanListener = new SnScanListener(this);
        this.account = account;
        this.sn = sn;
        this.callback = callback;
        this.stage = ActiveStage.FIND_DEVICE_IN_ROUTER;
        runStage();
    }

    /**
     * The listeners set stage before calling this again, either back to scanning for a retry or
     * forward to binding.
     */
    final void runStage() {
        switch (stage) {
            case FIND_DEVICE_IN_ROUTER:
                LogUtils.i(tag, "start find device in router");
                // scan start
                BroadcastManager.getInstance().startScan();
                BroadcastFilter filter = new BroadcastFilter();
                if (activeType == ACTIVE_TYPE_QRCODE) {
                    filter.addRules("SSID", Util.getSSIDFromQRCode(qrCode));
                } else if (activeType == ACTIVE_TYPE_SN) {
                    filter.addRules("SN", Util.decodeAES128(sn));
                }

                // The same listener object is registered again on each retry; the listeners
                // unregister it before calling runStage.
                BroadcastManager.getInstance().registerListenerByPeriod(Integer.MAX_VALUE, scanListener, filter);

                break;
            case ACTIVE_DEVICE:
                LogUtils.i(tag, "start active device");
                RequestParams request = new ServerRequest()
                        .thirdDeviceBind(account, sn, device);
                // The handler parses the reply as BaseResult<ThirdDeviceBindResult> using the type
                // from BindResultTypeToken; device must already have been set by a scan listener.
                AsyncClient.post(Urls.command_third_open_device_bind, request, new DeviceBindResponseHandler(this, new BindResultTypeToken(this).getType()));
                break;
        }
    }

    /**
     * Reached from the listeners once retries run out and from the bind handler's onFailure.
     */
    final void fail(MSmartError error) {
        cleanup();
        Util.callOnFailure(callback, error);
    }

    /**
     * Leaves stage, sn, qrCode, account and callback as they were; only the scan, the listener,
     * retryCount and device are reset.
     */
    final void cleanup() {
        BroadcastManager.getInstance().stopScan();
        BroadcastManager.getInstance().unregisterListener(scanListener);
        retryCount = 0;
        device = null;
        LogUtils.d(tag, "clean info");
    }

    enum ActiveStage {
        FIND_DEVICE_IN_ROUTER, ACTIVE_DEVICE
    }
}

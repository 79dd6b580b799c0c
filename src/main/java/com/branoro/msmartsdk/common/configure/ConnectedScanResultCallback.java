package com.branoro.msmartsdk.common.configure;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

/**
 * The single scan filtered by the connected BSSID: its first result is the connected network;
 * none found is error 4031.
 */
final class ConnectedScanResultCallback implements RequestCallback<Bundle> {
    final WifiConnectivityManager manager;
    final RequestCallback<ScanResult> callBack;

    ConnectedScanResultCallback(WifiConnectivityManager manager, RequestCallback<ScanResult> callBack) {
        this.manager = manager;
        this.callBack = callBack;
    }

    @Override
    public void onComplete(Bundle bundle) {
        List<ScanResult> list = bundle == null ? null : bundle.<ScanResult>getParcelableArrayList("resultList");
        if (list != null && !list.isEmpty()) {
            callBack.onComplete(list.get(0));
        } else {
            Util.callOnFailure(callBack, 4031);
        }
    }

    @Override
    public void onError(MSmartError error) {
        callBack.onError(error);
    }
}

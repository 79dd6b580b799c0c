package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;

/** Hands the outcome of joining an access point to the caller of connect. */
final class ConnectApCallback implements RequestCallback<Bundle> {
    final WifiConnectivityManager manager;
    final RequestCallback<Bundle> callBack;

    ConnectApCallback(WifiConnectivityManager manager, RequestCallback<Bundle> callBack) {
        this.manager = manager;
        this.callBack = callBack;
    }

    @Override
    public void onComplete(Bundle bundle) {
        callBack.onComplete(bundle);
    }

    @Override
    public void onError(MSmartError error) {
        callBack.onError(error);
    }
}

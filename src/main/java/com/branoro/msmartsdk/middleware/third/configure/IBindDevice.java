package com.branoro.msmartsdk.middleware.third.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.interfaces.IReset;
import com.branoro.msmartsdk.common.net.RequestCallback;

/** Puts a device through its own access point onto the home network and binds it. */
public interface IBindDevice extends IReset {
    void startConfigure(String accessToken, String ssid, String password, String qrCode, String sn, RequestCallback<Bundle> callBack);
}

package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.Map;

/** Passes SDK status changes to one app listener. */
public class SDKStatusObserver {
    private final MSmartStatusNotifyListener callBack;

    public SDKStatusObserver(MSmartStatusNotifyListener callBack) {
        this.callBack = callBack;
    }

    public MSmartStatusNotifyListener getCallBack() {
        return callBack;
    }

    public void update(int statusType, Map<String, Object> status) {
        callBack.onNotify(statusType, status);
    }
}

package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.net.RequestCallback;

/** Watches the devices' UDP broadcasts through BroadcastObserverManager. */
public interface IObserve {
    RequestCallback getCallBack();

    void update(BroadcastObserverManager manager, Object object);
}

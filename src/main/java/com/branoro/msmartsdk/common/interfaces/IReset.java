package com.branoro.msmartsdk.common.interfaces;

import com.branoro.msmartsdk.common.net.RequestCallback;

/** A flow that can be stopped and brought back to its start. */
public interface IReset {
    void reset(RequestCallback<Void> callback);
}

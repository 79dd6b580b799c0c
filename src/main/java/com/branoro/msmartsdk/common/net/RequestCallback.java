package com.branoro.msmartsdk.common.net;

import com.branoro.msmartsdk.common.exception.MSmartError;

/** Completion of one internal SDK step. */
public interface RequestCallback<T> {
    void onComplete(T result);

    void onError(MSmartError error);
}

package com.branoro.msmartsdk.openapi;

import java.util.Map;

/** Result of an SDK call as a map of named values (keys in common.exception.Code). */
public interface MSmartMapListener {
    void onComplete(Map<String, Object> result);

    void onError(int errorCode, String errorMessage);
}

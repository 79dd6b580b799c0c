package com.branoro.msmartsdk.openapi;

import java.util.List;
import java.util.Map;

/** Result of an SDK call as a list of maps (for example the Wi-Fi networks around). */
public interface MSmartListListener {
    void onComplete(List<Map<String, Object>> result);

    void onError(int errorCode, String errorMessage);
}

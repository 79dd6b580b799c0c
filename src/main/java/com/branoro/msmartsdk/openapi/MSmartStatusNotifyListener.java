package com.branoro.msmartsdk.openapi;

import java.util.Map;

/** Progress of a long SDK call: statusType 6001 is a configuration step (totalStep, currentStep, description). */
public interface MSmartStatusNotifyListener {
    void onNotify(int statusType, Map<String, Object> status);
}

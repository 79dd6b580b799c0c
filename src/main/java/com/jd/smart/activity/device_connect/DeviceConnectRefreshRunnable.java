package com.jd.smart.activity.device_connect;

/**
 * This is the Runnable that calls back into the device connect activity
 */
class DeviceConnectRefreshRunnable implements Runnable {
    private final DeviceConnectActivity activity;

    DeviceConnectRefreshRunnable(DeviceConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadRuleList();
    }
}

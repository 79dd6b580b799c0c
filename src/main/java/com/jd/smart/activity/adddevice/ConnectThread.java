/*
 * Runs on a background thread and, in that order, starts smart configuration with the host
 * activity's stored Wi-Fi name and password and then starts device scanning.
 */
package com.jd.smart.activity.adddevice;

class ConnectThread extends Thread {

    final Step21Activity activity;

    ConnectThread(Step21Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startSmartConfig(activity.wifiName, activity.wifiPassword);
        activity.startDeviceScan();
    }
}

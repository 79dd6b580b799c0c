/*
 * Dispatches the service's message codes. 100 reruns LAN discovery, 200 refreshes uploaded data
 * when the network is up and runs one find-one poll, 300 broadcasts a poll's status code, and 10
 * starts loading a cached device's details. Codes 100 and 200 hand the work to SocketExecutor, and
 * those tasks post 100, 200 and 300 back here to keep their loops going.
 */
package com.jd.smart.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.jd.smart.JDApplication;
import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.utils.LanDeviceDataManager;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.deviceSocket.SocketExecutor;

class ServiceMessageHandler extends Handler {
    final DeviceDetailService service;

    ServiceMessageHandler(DeviceDetailService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                SocketExecutor.execute(service.loopTask);
                break;
            case 200:
                // When offline, only the upload is skipped; the poll still runs and reschedules
                // itself.
                if (NetworkUtils.isNetworkAvailable(JDApplication.getInstance())) {
                    LanDeviceDataManager.getInstance().loadAndUpload();
                }
                SocketExecutor.execute(service.findOneTask);
                break;
            case 300:
                Intent intent = new Intent("com.jd.smart.action.status_change");
                // status is the raw sendDeviceCmd code from LanFindOneTask: 0, or a non-zero code
                // after which the device has already been evicted from the cache.
                intent.putExtra("status", msg.arg1);
                LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
                break;
            case 10:
                LanDevice lanDevice = (LanDevice) msg.obj;
                // DeviceInfoCallback keeps this handler so it can reach the service's deviceUtil
                // and lanListener when loading completes.
                service.deviceUtil.loadDevice(lanDevice.feedid, new DeviceInfoCallback(this, lanDevice));

                break;

        }
    }
}

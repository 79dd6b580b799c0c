/*
 * Callbacks for a device scan: its start, each batch of devices found, and its stop.
 */
package com.jd.smart.utils.bind;

import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.List;

public interface DeviceScanListener {
    public void onStart();

    public void onDevicesFound(List<ScanDeviceModel> models);

    public void onStop();
}

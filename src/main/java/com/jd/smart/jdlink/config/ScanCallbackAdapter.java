/*
 * Bridges scanner callbacks to a ConfigBase. Each found batch is logged as one comma-joined string
 * and forwarded, with the config's current filter, to its listener; start and finish events are
 * ignored.
 */
package com.jd.smart.jdlink.config;

import com.jd.smart.fragment.addDevice.BindingFragment;
import com.jd.smart.jdlink.scan.DeviceScanner;
import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.List;

class ScanCallbackAdapter implements DeviceScanner.ScanListener {
    final ConfigBase config;

    ScanCallbackAdapter(ConfigBase config) {
        this.config = config;
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onDevicesFound(List<ScanDeviceModel> list) {
        StringBuffer sb = new StringBuffer();
        for (ScanDeviceModel deviceModel : list) {
            sb.append(deviceModel.toString() + ",");
        }
        BindingFragment.log("设备发现原始数据：" + sb.toString());

        // Runs on the UI thread when posted by ScanResultPost; the listener must be set or this
        // throws.
        config.listener.onDevicesScanned(list, config.filter);
    }

    @Override
    public void onScanFinish() {

    }
}

/*
 * Base for filters that narrow found devices and keep a cumulative list of the accepted ones in
 * devices, which getDevices returns directly.
 */
package com.jd.smart.jdlink.filter;

import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.ArrayList;
import java.util.List;

//过滤发现的设备，并返回符合条件的结果。
public abstract class DeviceFilter {
    protected ArrayList<ScanDeviceModel> devices = new ArrayList();
    protected ConfigParams params;

    public DeviceFilter(ConfigParams params) {
        this.params = params;
    }

    /**
     * Compares the device's feedid with params.feedid; the device's value must not be null.
     */
    public boolean isSameFeed(ScanDeviceModel device) {
        return device.getFeedid().equals(this.params.feedid);
    }

    public ArrayList<ScanDeviceModel> getDevices() {
        return this.devices;
    }

    public abstract boolean filter(List<ScanDeviceModel> devices);
}

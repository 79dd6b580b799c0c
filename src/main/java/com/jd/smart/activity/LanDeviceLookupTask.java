/*
 * Runs LanDeviceCache.findConnectedDevice for the property screen's feed id off the main thread.
 * Back on the main thread, when a device is found it blanks the last property row's value and
 * refreshes the list adapter. The row list is the same one given to the adapter, so editing it
 * changes what the list shows.
 */
package com.jd.smart.activity;

import android.os.AsyncTask;

import com.jd.smart.model.NameValue;
import com.jd.smart.model.dev.LanDevice;
import com.jd.smart.utils.LanDeviceCache;

import java.util.ArrayList;

/**
 * Background LAN-device check. If a LAN device is found, overrides the last
 * property row's value and notifies the adapter.
 */
class LanDeviceLookupTask extends AsyncTask<Void, Void, LanDevice> {
    final DevicePropertyResponseHandler ownerHandler;
    final ArrayList<NameValue> devices;

    LanDeviceLookupTask(DevicePropertyResponseHandler h, ArrayList<NameValue> d) {
        this.ownerHandler = h;
        this.devices = d;
    }

    protected LanDevice findLanDevice(Void[] v) {
        return LanDeviceCache.findConnectedDevice(ownerHandler.activity.feedId);
    }

    protected void applyLanDevice(LanDevice lanDevice) {
        if (lanDevice != null) {
            // Relies on a non-empty list; the property handler appends a row before it starts this
            // task.
            devices.get(devices.size() - 1).value = "";
            ((DevicePropertyActivity.PropertyAdapter) ownerHandler.activity.listView.getAdapter()).notifyDataSetChanged();
        }
    }

    protected LanDevice doInBackground(Void[] voids) {
        return findLanDevice(voids);
    }

    protected void onPostExecute(LanDevice lanDevice) {
        applyLanDevice(lanDevice);
    }
}

package com.jd.smart.activity;

import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.utils.AsyncTaskCompat;

import java.util.ArrayList;

/**
 * Loads the cached device list off the UI thread, then binds it on the UI thread.
 */
class LoadDevicesTask extends AsyncTaskCompat<Void, Void, Void> {
    final MyDeviceActivity activity;
    
    LoadDevicesTask(MyDeviceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        // The cache key is the same URL DeviceListResponseHandler saves under.
        ArrayList<DeviceModel> devices = (ArrayList<DeviceModel>) activity.loadCachedData("https://api.devices.example/f/service/listAllUserDevices");
        // Runs on the worker thread; only the adapter binding waits for onPostExecute.
        activity.updateDevices(devices);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.overrideExitAnimation();
        // Binds activity.devices, the list updateDevices filled, not the raw cache result.
        activity.adapter.setData(activity.devices);
    }
}

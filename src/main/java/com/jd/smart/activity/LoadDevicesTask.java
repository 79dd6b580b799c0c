/*
 * Loads the cached device list in doInBackground, then in onPostExecute shows it in
 * MyDeviceActivity. It skips this when the activity's device count is already set.
 */
package com.jd.smart.activity;

import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.utils.AsyncTaskCompat;

import java.util.ArrayList;

class LoadDevicesTask extends AsyncTaskCompat<Void, Void, Void> {
    final MyDeviceActivity activity;
    /**
     * Hands the list loaded in doInBackground over to onPostExecute.
     */
    private ArrayList<DeviceModel> cached;
    
    LoadDevicesTask(MyDeviceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        cached = (ArrayList<DeviceModel>) activity.loadCachedData("https://api.devices.example/f/service/listAllUserDevices");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A list the server already answered is newer than the cache.
        if (activity.deviceCount != null) {
            return;
        }
        activity.updateDevices(cached);
        activity.updateDeviceCountViews();
        activity.adapter.setData(activity.devices);
    }
}

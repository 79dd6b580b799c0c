/*
 * Stores one device JSON string in the manager's database on a background thread. It holds the
 * manager's lock, so the write does not interleave with LoadDeviceTask's read.
 */
package com.jd.smart.utils;

import android.os.AsyncTask;

class SaveDeviceTask extends AsyncTask<Void, Void, Void> {

    final LanDeviceDataManager owner;
    final String deviceJson;

    SaveDeviceTask(LanDeviceDataManager o, String device) {
        owner = o;
        deviceJson = device;
    }

    protected Void doSave(Void... v) {
        synchronized (owner.lock) {
            owner.database.saveEntry(deviceJson);
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... v) {
        return doSave(v);
    }
}

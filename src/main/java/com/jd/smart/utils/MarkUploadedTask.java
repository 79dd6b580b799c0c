/*
 * Deletes uploaded entries from the manager's database in the background, using the row id held in
 * each pair's first value.
 */
package com.jd.smart.utils;

import android.os.AsyncTask;
import android.util.Pair;

import java.util.ArrayList;

class MarkUploadedTask extends AsyncTask<ArrayList<Pair<Integer, String>>, Void, Void> {
    final LanDeviceDataManager.UploadCallback callback;

    MarkUploadedTask(LanDeviceDataManager.UploadCallback callback) {
        this.callback = callback;
    }

    protected Void markUploaded(ArrayList<Pair<Integer, String>>... device) {
        // Only the first vararg list is used, and a null list deletes nothing. These deletes do
        // not take the manager's lock.
        if (device[0] != null) {
            for (Pair<Integer, String> p : device[0]) {
                callback.database.deleteEntry(p.first.intValue());
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(ArrayList<Pair<Integer, String>>... device) {
        return markUploaded(device);
    }
}

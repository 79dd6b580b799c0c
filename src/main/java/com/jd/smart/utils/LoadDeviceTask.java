/*
 * Reads recent stored device entries in the background under the manager's lock. On the main
 * thread it parses each string into a JSON object and passes the batch to runUpload. Entries that
 * fail to parse are logged and left out of the payload. They stay in the pair list, so they are
 * deleted with the rest after a successful upload.
 */
package com.jd.smart.utils;

import android.os.AsyncTask;
import android.util.Pair;

import com.jd.smart.log.JdLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class LoadDeviceTask extends AsyncTask<Void, Void, ArrayList<Pair<Integer, String>>> {

    final LanDeviceDataManager owner;

    LoadDeviceTask(LanDeviceDataManager o) {
        owner = o;
    }

    protected ArrayList<Pair<Integer, String>> loadInBackground(Void... v) {
        synchronized (owner.lock) {
            return owner.database.getRecentEntries();
        }
    }

    protected void onLoaded(ArrayList<Pair<Integer, String>> devices) {
        // A null or empty list means there is nothing to send, so no request is made.
        if (devices != null && devices.size() > 0) {
            JSONArray uploadData = new JSONArray();

            for (Pair<Integer, String> p : devices) {
                try {
                    JSONObject j = new JSONObject(p.second);
                    uploadData.put(j);
                } catch (Exception e) {
                    JdLog.logThrowable(e);
                }
            }

            //开始上传
            owner.runUpload(uploadData, devices);
        }
    }

    /**
     * doInBackground and onPostExecute only delegate. The database read therefore runs off the
     * main thread, and onLoaded runs on the main thread.
     */
    @Override
    protected ArrayList<Pair<Integer, String>> doInBackground(Void... v) {
        return loadInBackground(v);
    }

    @Override
    protected void onPostExecute(ArrayList<Pair<Integer, String>> devices) {
        onLoaded(devices);
    }
}

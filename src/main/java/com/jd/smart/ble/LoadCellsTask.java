/*
 * Reads the cells for userKey from BleCellDao on a background thread, serializes them as a
 * BleDataList with Gson, and passes the JSON to uploadFeed on the main thread when the task
 * finishes. An empty or missing list yields null, and uploadFeed then sends nothing.
 */
package com.jd.smart.ble;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.jd.smart.db.BleCellDao;
import com.jd.smart.model.ble.BleCell;
import com.jd.smart.model.ble.BleDataList;

import java.util.List;

class LoadCellsTask extends AsyncTask {
    final BleUploadUtil owner;
    final String userKey;
    LoadCellsTask(BleUploadUtil bleuploadutil, String s) {
        super();
        owner = bleuploadutil;
        userKey = s;
    }

    protected String loadCellsJson(Void avoid[]) {
        List<BleCell> list = BleCellDao.getInstance().getCells(userKey);
        if (list != null && !list.isEmpty()) {
            return (new Gson()).toJson(new BleDataList(list));
        } else {
            return null;
        }
    }
    protected void onJsonLoaded(String jsonBody) {
        owner.uploadFeed(userKey, jsonBody);
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return loadCellsJson((Void[])params);
    }
    @Override
    protected void onPostExecute(Object result) {
        onJsonLoaded((String)result);
    }
}

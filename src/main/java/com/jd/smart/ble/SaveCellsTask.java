/*
 * Writes the given cells for userKey through BleCellDao off the main thread. There is no
 * onPostExecute, so the caller gets no result or completion signal.
 */
package com.jd.smart.ble;

import android.os.AsyncTask;

import com.jd.smart.db.BleCellDao;

import java.util.List;

class SaveCellsTask extends AsyncTask {
    final BleUploadUtil owner;
    final String userKey;
    final List cells;

    SaveCellsTask(BleUploadUtil bleuploadutil, String s, List list) {
        super();
        owner = bleuploadutil;
        userKey = s;
        cells = list;
    }

    protected Void saveInBackground(Void avoid[]) {
        BleCellDao.getInstance().saveCells(userKey, cells);
        return null;
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return saveInBackground((Void[])params);
    }
}

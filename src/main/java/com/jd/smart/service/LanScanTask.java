/*
 * Runs one LAN device discovery in the background and keeps the service's scanning flag set until
 * the work finishes, so find_all does not start a second scan meanwhile. Discovery errors are
 * logged, and the flag still clears.
 */
package com.jd.smart.service;

import com.jd.smart.log.JdLog;
import com.jd.smart.utils.AsyncTaskCompat;

class LanScanTask extends AsyncTaskCompat<Void, Void, Void> {
    final DeviceDetailService service;

    LanScanTask(DeviceDetailService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            service.deviceUtil.discoverDevices();
        } catch (Throwable e) {
            JdLog.logThrowable(e);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        service.scanning = true;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        service.scanning = false;
    }
}

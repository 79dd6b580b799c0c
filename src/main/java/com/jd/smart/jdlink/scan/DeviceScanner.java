/*
 * Base for device scanners. It holds the Activity used to post callbacks to the UI thread, a
 * shared Gson, the config params, and a Timer for subclasses that poll.
 */
package com.jd.smart.jdlink.scan;

import android.app.Activity;

import com.google.gson.Gson;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ScanDeviceModel;

import java.util.List;
import java.util.Timer;

public abstract class DeviceScanner {
    protected Timer timer;
    protected Activity activity;
    protected Gson gson;
    protected ConfigParams params;

    public DeviceScanner(Activity activity, ConfigParams params) {
        super();
        this.activity = activity;
        gson = new Gson();
        this.params = params;
    }

    protected void log(String msg) {
        JdLog.logAndPersist("DeviceScanner", msg);
    }

    public abstract void scan(DeviceScanner.ScanListener listener);

    public abstract void stop();

    /**
     * TimerDeviceScanner delivers all three callbacks on the UI thread through runOnUiThread.
     */
    public interface ScanListener {
        void onScanStart();
        void onDevicesFound(List<ScanDeviceModel> devices);
        void onScanFinish();
    }
}

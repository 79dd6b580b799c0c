/*
 * Polls for devices with a Timer: scan() posts onScanStart and schedules a ScanTimerTask, and
 * stop() cancels the timer.
 */
package com.jd.smart.jdlink.scan;

import android.app.Activity;

import com.jd.smart.jdlink.model.ConfigParams;

import java.util.Timer;

public class TimerDeviceScanner extends DeviceScanner {
    public TimerDeviceScanner(Activity activity, ConfigParams params) {
        super(activity, params);
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void scan(ScanListener listener) {
        // A repeated scan() reuses the timer and adds another periodic task to it.
        if(timer == null) {
            timer = new Timer();
        }

        //3秒执行一次
        activity.runOnUiThread(new ScanStartTask(this, listener));
        // A delay of 0 runs the first round at once.
        timer.schedule(new ScanTimerTask(this, listener), 0, 3000);
    }
}

/*
 * Status listener for the SDK's bindDevice call that only logs every key and value of each
 * notification under the activity's class name; the status code itself is ignored.
 */
package com.jd.smart.activity.adddevice;

import android.util.Log;

import com.branoro.msmartsdk.openapi.MSmartStatusNotifyListener;

import java.util.Map;

class BindStatusListener implements MSmartStatusNotifyListener {

    final DeviceBindRunnable owner;

    BindStatusListener(DeviceBindRunnable deviceBindRunnable) {
        owner = deviceBindRunnable;
    }

    @Override
    public void onNotify(int i, Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Log.i(owner.activity.className, "" + entry.getKey() + "   value: " + entry.getValue());
        }

    }
}

package com.jd.smart.activity.ble;

/**
 * Runnable that calls b() on the activity's BLE client, skipped when the manager is null.
 */
class BleLinkStopRunnable implements Runnable {
    final BleLinkActivity activity;

    BleLinkStopRunnable(BleLinkActivity bleLinkActivity) {
        activity = bleLinkActivity;
    }

    @Override
    public void run() {
        if (activity.ble != null)
            activity.ble.b();
    }
}

/*
 * Timer task whose run posts a PushStateRunnable to MainFragmentActivity's UI thread instead of
 * doing the work on the timer thread.
 */
package com.jd.smart.activity;

import java.util.TimerTask;

class PushStateTask extends TimerTask {
    final MainFragmentActivity activity;
    PushStateTask(MainFragmentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.runOnUiThread(new PushStateRunnable(this));
    }
}

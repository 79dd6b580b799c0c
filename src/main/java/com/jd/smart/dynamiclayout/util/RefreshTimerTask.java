/*
 * A timer tick that posts a RefreshRunnable to the owner's activity, so stream reloading runs on
 * the UI thread.
 */
package com.jd.smart.dynamiclayout.util;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    final DynamicLayoutManager owner;

    RefreshTimerTask(DynamicLayoutManager dynamiclayoutmanager)
    {
        super();
        owner = dynamiclayoutmanager;
    }

    public void run()
    {
        owner.activity.runOnUiThread(new RefreshRunnable(this));
    }
}

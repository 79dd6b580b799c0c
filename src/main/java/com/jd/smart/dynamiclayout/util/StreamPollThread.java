/*
 * A thread that, when run, cancels the owner's current request handle if one is set.
 */
package com.jd.smart.dynamiclayout.util;

class StreamPollThread extends Thread {
    final DynamicLayoutManager owner;

    StreamPollThread(DynamicLayoutManager dynamiclayoutmanager)
    {
        super();
        owner = dynamiclayoutmanager;
    }

    public void run()
    {
        if(owner.requestHandle != null)
            owner.requestHandle.cancel(true);
    }
}

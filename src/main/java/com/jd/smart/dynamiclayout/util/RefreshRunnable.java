package com.jd.smart.dynamiclayout.util;

class RefreshRunnable
    implements Runnable {

    final RefreshTimerTask task;
    RefreshRunnable(RefreshTimerTask refreshtimertask)
    {
        task = refreshtimertask;
    }
    public void run()
    {
        // reload only while not paused and no earlier request is still running
        if(!task.owner.paused && (task.owner.requestHandle == null || task.owner.requestHandle.isFinished()))
            task.owner.loadStreams(task.owner.device.getFeed_id(), task.owner.activity);
    }
}

/*
 * Timer task that, on each tick, moves to the UI thread through runOnUiThread to reload the scene
 * detail.
 */
package com.jd.smart.activity.scene;

import java.util.TimerTask;

class ExecutionPollTask extends TimerTask {
    final SceneExecuteHandler owner;

    ExecutionPollTask(SceneExecuteHandler owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.activity.runOnUiThread(new PollRefreshRunnable(this));
    }
}

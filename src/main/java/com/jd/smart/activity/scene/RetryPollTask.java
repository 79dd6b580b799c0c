/*
 * Timer task scheduled after an execution error with code 400; each tick reloads the scene detail
 * on the UI thread.
 */
package com.jd.smart.activity.scene;

import java.util.TimerTask;

class RetryPollTask extends TimerTask {
    final SceneExecuteHandler owner;

    RetryPollTask(SceneExecuteHandler owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.activity.runOnUiThread(new RetryRefreshRunnable(this));
    }
}

package com.jd.smart.fragment;

/**
 * Cleans up after the health tab is destroyed, off the main thread: cancels the pending health
 * data request and drops the cached views.
 */
class DestroyThread extends Thread {
    final TabHealthFragment fragment;

    DestroyThread(TabHealthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.httpTask != null) {
            fragment.httpTask.cancel(true);
            fragment.httpTask = null;
        }
        fragment.sportInfo = null;
        fragment.treadmillInfo = null;
    }
}

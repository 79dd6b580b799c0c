/*
 * Alternates sending and pausing in 10-second phases until cancelled. Each cycle starts a fresh
 * OneKeySendThread, which loops while paused is false, then sets paused so that thread exits.
 * paused is volatile because the send thread reads it.
 */
package com.jd.smart.jdlink.config;

import com.jd.smart.log.JdLog;
import com.jd.smart.utils.AsyncTask;

class OneKeyConfigTask extends AsyncTask<Void, Void, Void> {
    final OneKeyConfig owner;
    final byte[] data;
    volatile boolean paused;

    OneKeyConfigTask(OneKeyConfig owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            while (!this.cancelled) {
                JdLog.logDefault("开始星云一键配置");
                paused = false;
                new OneKeySendThread(this).start();
                Thread.sleep(10000);

                paused = true;
                JdLog.logDefault("暂停星云一键配置");
                Thread.sleep(10000);
            }
        } catch (Throwable e) {
            JdLog.logThrowable(e);
            JdLog.logDefault("中断星云一键配置");
        }
        return null;
    }

    @Override
    public void cancel() {
        super.cancel();
        // If thread is the one sleeping in doInBackground, the interrupt ends the sleep early, and
        // the catch there stops the loop without waiting out the phase.
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }
}

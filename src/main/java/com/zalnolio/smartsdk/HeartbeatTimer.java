package com.zalnolio.smartsdk;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls the listener every period ms after delay ms, on the Timer's own thread.
 */
public class HeartbeatTimer {

    private Timer timer;
    private TimerTask timerTask;
    private long period = 0;
    private long delay = 0;
    private TickListener listener;

    public HeartbeatTimer(long delay, long period) {
        this.delay = delay;
        this.period = period;
    }

    public void setListener(TickListener listener) {
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

    /**
     * Stops any earlier schedule first, because a cancelled Timer cannot be rescheduled.
     */
    public void start() {
        stop();
        timer = new Timer();
        timerTask = new HeartbeatTask();
        // Timer.schedule throws if period is 0 or less.
        timer.schedule(timerTask, delay, period);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private class HeartbeatTask extends TimerTask {

        @Override
        public void run() {
            if (listener != null) {
                listener.onTick();
            }
        }
    }

    public interface TickListener {
        void onTick();
    }
}

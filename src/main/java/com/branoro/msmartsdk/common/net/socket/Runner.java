/*
 * Runs a step loop on one shared cached thread pool. start marks the runner as running and submits
 * either the given task or the runner itself; run then calls process until it returns 9, running
 * is cleared, or over is called. A result of 2 parks the thread in sleep until wake or over
 * signals it. Exceptions from process are swallowed and the loop goes on.
 */
package com.branoro.msmartsdk.common.net.socket;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Runner implements IResult,Runnable {
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Volatile so run sees the change made by over without taking the monitor.
     */
    private volatile boolean running = false;
    private boolean sleeping = false;
    private boolean wakePending = false;
    Runnable task = null;

    public Runner() {
    }

    public Runner(Runnable task) {
        this.task = task;
    }

    public void over() {
        LogUtils.d("over mRun:" + this.running + " this:" + this);
        this.running = false;
        wake();
    }

    protected int process() {
        // Returns 9, which ends run after one pass unless overridden.
        return 9;
    }

    @Override
    public void run() {
        while (this.running) {
            try {
                int result = process();
                if (result == 2) {
                    sleep();
                } else if (result == 9) {
                    break;
                }
            } catch (Exception e) {
                // keep running after a failed step
            }
        }
        LogUtils.d("run over mRun:" + this.running + " this:" + this);
        this.running = false;
    }

    /**
     * wait() needs this monitor, which is why the method is synchronized. sleeping is true only
     * while waiting.
     */
    protected synchronized void sleep() {
        try {
            this.sleeping = true;
            while (!this.wakePending) {
                wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.wakePending = false;
        this.sleeping = false;
    }

    public void start() {
        if (!this.running) {
            this.running = true;
            // If a task was given, that task runs instead of this loop, and running stays true
            // until over is called.
            threadPool.execute(this.task != null ? this.task : this);
        }
    }

    public String toString() {
        StringBuffer desc = new StringBuffer();
        desc.append("Runner<")
                .append(",mRun:").append(this.running)
                .append(",mSleep:").append(this.sleeping)
                .append(super.toString()).append(">");
        return desc.toString();
    }

    /**
     * Sets wakePending before notify so the sleeper's while check exits; a wake with no sleeper is
     * kept for the next sleep.
     */
    protected synchronized void wake() {
        this.wakePending = true;
        notify();
        this.sleeping = false;
    }
}

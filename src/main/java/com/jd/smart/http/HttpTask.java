package com.jd.smart.http;

import java.util.concurrent.Future;

/**
 * A request under way; cancel() stops it and drops its callbacks.
 */
public class HttpTask {

    volatile boolean cancelled;
    volatile Future<?> future;

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        Future<?> f = future;
        return f == null || f.cancel(mayInterruptIfRunning);
    }

    public boolean isFinished() {
        Future<?> f = future;
        return f != null && f.isDone();
    }
}

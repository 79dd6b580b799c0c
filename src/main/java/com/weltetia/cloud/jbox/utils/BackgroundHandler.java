package com.weltetia.cloud.jbox.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the drive's background work (file scans, cache writes) on one worker thread, in order.
 */
public class BackgroundHandler {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void run(Runnable action) {
        worker.execute(action);
    }
}

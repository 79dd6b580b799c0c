package com.jd.mobiledd.sdk.ThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the chat SDK's other tasks off the main thread, two at a time.
 */
public class OtherTaskExecutor {

    private static OtherTaskExecutor instance;
    private final ExecutorService executor;

    private OtherTaskExecutor() {
        executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
            private int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "OtherTaskExecutor-" + (count++));
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized OtherTaskExecutor getInstance() {
        if (instance == null) {
            instance = new OtherTaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}

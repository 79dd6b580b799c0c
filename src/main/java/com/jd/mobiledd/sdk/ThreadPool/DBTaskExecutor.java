package com.jd.mobiledd.sdk.ThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the chat SDK's db tasks off the main thread, 1 at a time, in order of submission.
 */
public class DBTaskExecutor {

    private static DBTaskExecutor instance;
    private final ExecutorService executor;

    private DBTaskExecutor() {
        executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
            private int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "DBTaskExecutor-" + (count++));
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized DBTaskExecutor getInstance() {
        if (instance == null) {
            instance = new DBTaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}

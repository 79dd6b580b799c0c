package com.jd.mobiledd.sdk.ThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the chat SDK's image tasks off the main thread, three at a time.
 */
public class ImageTaskExecutor {

    private static ImageTaskExecutor instance;
    private final ExecutorService executor;

    private ImageTaskExecutor() {
        executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            private int count = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ImageTaskExecutor-" + (count++));
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized ImageTaskExecutor getInstance() {
        if (instance == null) {
            instance = new ImageTaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}

package com.jd.smart.utils.deviceSocket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 长连接相关的后台任务（连接、读取、发送、订阅）都在这里执行。读取任务会一直占着线程，所以用不限数量的线程池。
 */
public class SocketExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "device-socket-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}

package com.zalnolio.smartsdk.looper;

import android.os.Looper;

/**
 * 线程执行完任务后退出looper线程
 */
class LooperQuitTask implements Runnable {

    final LooperExecutor executor;

    LooperQuitTask(LooperExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        Looper.myLooper().quit();
        executor.logger.d("LooperExecutor" +
                "Looper thread finished.");
    }

}

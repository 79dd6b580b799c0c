package com.zalnolio.smartsdk.looper;

import android.os.Handler;
import android.os.Looper;

import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.util.concurrent.Executor;

/**
 * Executor backed by a dedicated looper thread.
 */
public class LooperExecutor extends Thread implements Executor {
	private final Object lock = new Object();
	protected Logger logger = Logger.getInstance();
	private Handler handler = null;
	private boolean started = false;
	private long threadId;

	// Starts the looper thread and waits until its handler is ready.
	public synchronized void startLooper() {
		if (!started) {
			started = true;
			handler = null;
			new Thread(this).start();
			synchronized (lock) {
				while (handler == null) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						SdkLog.error("LooperExecutor" +
								"Can not start looper thread");
						started = false;
					}
				}
			}
		}
	}

	public synchronized void stopLooper() {
		if (started) {
			started = false;
			handler.post(new LooperQuitTask(this));
		}
	}

	@Override
	public synchronized void execute(Runnable runnable) {
		if (!started) {
			logger.e("LooperExecutor" +
					"Running looper executor without calling requestStart()");
			return;
		}

		if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
	}

	// Looper thread body.
	@Override
	public void run() {
		Looper.prepare();
		synchronized (lock) {
			logger.d("LooperExecutor" +
					"Looper thread started.");
			handler = new Handler();
			threadId = Thread.currentThread().getId();
			lock.notify();
		}
		Looper.loop();
	}
}

package com.jd.smart.utils;

/**
 * Runs one queued task of the serial executor, then lets the executor start the next one.
 */
class SerialRunnable implements Runnable {
	final AsyncTaskCompat.SerialExecutor executor;
	final Runnable task;

	SerialRunnable(AsyncTaskCompat.SerialExecutor executor, Runnable task) {
		this.executor = executor;
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} finally {
			executor.scheduleNext();
		}
	}
}

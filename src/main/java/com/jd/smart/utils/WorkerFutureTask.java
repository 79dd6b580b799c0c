package com.jd.smart.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The future of an AsyncTaskCompat: when it ends without its worker having run (cancelled
 * before start), the task still gets its result posted once.
 */
class WorkerFutureTask<Result> extends FutureTask<Result> {
	final AsyncTaskCompat<?, ?, Result> task;

	WorkerFutureTask(AsyncTaskCompat<?, ?, Result> task, Callable<Result> callable) {
		super(callable);
		this.task = task;
	}

	@Override
	protected void done() {
		try {
			task.postResultIfNotInvoked(get());
		} catch (InterruptedException e) {
			android.util.Log.w("AsyncTaskCompat", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
		} catch (CancellationException e) {
			task.postResultIfNotInvoked(null);
		}
	}
}

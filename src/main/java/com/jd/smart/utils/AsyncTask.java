/*
 * Minimal task base: execute marks the task RUNNING, calls onPreExecute on the calling thread,
 * then starts an AsyncTaskThread given this task and the params, while an AsyncTaskHandler bound
 * to this task is created at construction. cancel only sets a volatile flag that other threads can
 * read.
 */
package com.jd.smart.utils;

import android.os.Handler;

public abstract class AsyncTask<Params, Progress, Result> {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	public Thread thread;
	public Handler handler;
	public volatile boolean cancelled = false;
	public Status status = Status.PENDING;
	public boolean enabled = true;

	public AsyncTask() {
		handler = new AsyncTaskHandler(AsyncTask.this);
	}

	public void cancel() {
		this.cancelled = true;
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		status = Status.RUNNING;
		onPreExecute();
		thread = new AsyncTaskThread(AsyncTask.this, params);
		thread.start();
		return this;
	}

	public boolean isFinished() {
		if (status == Status.FINISHED) {
			return true;
		} else {
			return false;
		}
	}

	protected void onPreExecute() {

	}

	protected abstract void onPostExecute(Result result);

	protected abstract Result doInBackground(Params... params);
}

/*
 * Runs doInBackground on an executor thread and delivers the outcome to the main thread.
 * executeOnExecutor moves PENDING to RUNNING, calls onPreExecute on the caller's thread and
 * submits a FutureTask wrapping a Callable that marks the task invoked, runs doInBackground and
 * posts the result to a shared main-looper handler. That handler calls finish, which picks
 * onCancelled or onPostExecute by the cancelled flag and then marks FINISHED. An instance can be
 * executed once; execute uses a serial executor that feeds one queued runnable at a time into a
 * shared cached thread pool.
 */
package com.jd.smart.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTaskCompat<Params, Progress, Result> {
	
	public static final Executor threadPool = Executors.newCachedThreadPool();

	public static final Executor serialExecutor = new SerialExecutor();

	/**
	 * Default used by execute; volatile so a write on any thread is seen by later execute calls.
	 */
	private static volatile Executor defaultExecutor = serialExecutor;
	private volatile Status status = Status.PENDING;
	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * Set as the first step of the worker's call, so postResultIfNotInvoked can tell whether call
	 * has begun.
	 */
	final AtomicBoolean taskInvoked = new AtomicBoolean();

	private final WorkerCallable<Params, Result> worker;
	private final FutureTask<Result> future;

	static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
		Runnable active;

		/**
		 * Queues r wrapped in a SerialRunnable and starts dispatch only when nothing is active;
		 * otherwise r waits in the deque.
		 */
		public synchronized void execute(final Runnable r) {
			tasks.offer(new SerialRunnable(this, r));
			if (active == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			// Takes the next queued runnable, if any, as active and hands it to the shared pool;
			// an empty deque leaves active null so the next execute starts dispatch again.
			if ((active = tasks.poll()) != null) {
				threadPool.execute(active);
			}
		}
	}

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;

	private static InternalHandler internalHandler;

	/**
	 * Creates the main-looper handler lazily under the class lock, so concurrent first calls get a
	 * single instance.
	 */
	private static Handler getHandler() {
		synchronized (AsyncTaskCompat.class) {
			if (internalHandler == null) {
				internalHandler = new InternalHandler();
			}
			return internalHandler;
		}
	}

	/**
	 * Sends the task and result to the main-thread handler, then returns the result unchanged so
	 * the worker's call can also return it as the future's value.
	 */
	final Result postResult(Result result) {
		@SuppressWarnings("unchecked")
		android.os.Message message = getHandler().obtainMessage(
				MESSAGE_POST_RESULT,
				new MessagePayload<Result>(this, result));
		message.sendToTarget();
		return result;
	}

	/**
	 * 生命周期函数，任务开始前将会被调用
	 */
	protected void onPreExecute() {
	}

	/**
	 * 生命周期函数，在后台线程中执行任务
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * 生命周期函数，任务未被取消时，执行结束后会被调用
	 * 
	 * @param result doInBackground()的返回值
	 */
	protected void onPostExecute(Result result) {
	}

	/**
	 * 生命周期函数，当任务取消的时候会被调用 只有任务被取消后，doInBackground()函数才会被打断
	 */
	protected void onCancelled() {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	/** 生命周期函数，进度更新时在主线程中被调用 */
	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * 使用默认执行器执行异步任务，异步任务进入 Run状态。
	 */
	public final AsyncTaskCompat<Params, Progress, Result> execute(
			Params... params) {
		return executeOnExecutor(defaultExecutor, params);
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	/**
	 * 终点函数，确定该实体已经执行结束。
	 * 在这里，异步任务正常结束，或者被取消都算是任务已经终止。
	 * 
	 * @param result
	 */
	private void finish(Result result) {
		// The flag is read here on the main thread, so a cancel made any time before delivery
		// routes the result to onCancelled instead of onPostExecute.
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		status = Status.FINISHED;
	}

	private static class InternalHandler extends Handler {
		public InternalHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			MessagePayload<?> result = (MessagePayload<?>) msg.obj;
			// Runs on the main looper: a result message finishes the task with data[0], a progress
			// message passes the whole data array to onProgressUpdate.
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.task.onProgressUpdate(result.data);
				break;
			}
		}
	}

	void postResultIfNotInvoked(Result result) {
		// Posts only while taskInvoked is still false, so a task whose call did start does not
		// deliver a second result.
		if (!taskInvoked.get()) {
			postResult(result);
		}
	}

	public final AsyncTaskCompat<Params, Progress, Result> executeOnExecutor(
			Executor executor, Params... params) {
		// A task runs once: RUNNING or FINISHED status throws before any callback or submission
		// happens.
		if (status != Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task: "
								+ "the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}
		status = Status.RUNNING;
		onPreExecute();
		// Params go into the worker before the future is submitted, so the background call sees
		// them.
		worker.params = params;
		executor.execute(future);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set before the future is cancelled, so finish sees it even if doInBackground
		// still completes.
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	public enum Status {
		/** 任务正在等待运行. */
		PENDING,
		/** 任务正处于运行状态. */
		RUNNING,
		/** 任务已经结束. */
		FINISHED,
	}

	public AsyncTaskCompat() {
		worker = new WorkerCallable<Params, Result>() {
			public Result call() throws Exception {
				taskInvoked.set(true);

				Result r = AsyncTaskCompat.this.doInBackground(this.params);
				return postResult(r);
			}
		};

		future = new WorkerFutureTask<Result>(this, worker);
	}

	/**
	 * Carries the task and its values in the message obj; a result uses one element, progress uses
	 * the whole varargs array.
	 */
	private static class MessagePayload<Data> {
		final AsyncTaskCompat task;
		final Data[] data;

		MessagePayload(AsyncTaskCompat task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	private abstract static class WorkerCallable<Params, Result> implements
			Callable<Result> {
		Params[] params;
	}
}

/*
 * Runs HTTP tasks on one lazily created fixed-size thread pool behind a singleton. execute builds
 * the pool on first use; if the pool rejects a task, it replaces that pool and retries once,
 * rethrowing if the retry is also rejected. clearInstance stops running tasks and drops both the
 * pool and the singleton, so the next getInstance and execute start over.
 */
package com.jd.mobiledd.sdk.http.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class HttpTaskExecutor {

	/** HTTPTOOL线程池 */
	private volatile ExecutorService mExecThreadTool;

	// 单例
	private static HttpTaskExecutor sInstance;

	final ThreadFactory threadFactory = new WorkerThreadFactory("HttpTaskRunner");

	/** 默认线程池大小 */
	public static int FIX_THREAD_POOL_COUNT = Runtime.getRuntime().availableProcessors() * 2;


	private HttpTaskExecutor() {
			
	}
	
	public static HttpTaskExecutor getInstance() {
		if (sInstance == null) {
			synchronized (HttpTaskExecutor.class) {
				if (sInstance == null) {
					sInstance = new HttpTaskExecutor();
				}
			}
		}
		return sInstance;
	}
	
	public void clearInstance(){
		synchronized (HttpTaskExecutor.class) {
			if(mExecThreadTool != null){
				mExecThreadTool.shutdownNow();
			}
			mExecThreadTool = null;
			sInstance = null;
		}
	}

	public void execute(Runnable command) {
		if (command == null) {
			throw new NullPointerException();
		}
		// Reading the volatile field once lets the common path skip the lock, which is taken only
		// when no pool exists yet.
		ExecutorService pool = mExecThreadTool;
		if (pool == null) {
			synchronized (HttpTaskExecutor.class) {
				if (mExecThreadTool == null) {
					mExecThreadTool = Executors.newFixedThreadPool(FIX_THREAD_POOL_COUNT, threadFactory); //创建一个可重用固定线程数的线程池
				}
				pool = mExecThreadTool;
			}
		}

		try {
			pool.execute(command);
		} catch (RejectedExecutionException ex) {
			synchronized (HttpTaskExecutor.class) {
				// Only the pool that rejected the task is replaced; if another thread already
				// installed a new one, that pool is reused for the retry.
				if (mExecThreadTool == null || mExecThreadTool == pool) {
					mExecThreadTool = null;
					pool.shutdown();
					mExecThreadTool = Executors.newFixedThreadPool(FIX_THREAD_POOL_COUNT, threadFactory);
				}
				pool = mExecThreadTool;
			}
			try {
				pool.execute(command);
			} catch (RejectedExecutionException exMore) {
				throw exMore;
			}
		}
	}

	/**
	 * The default thread factory
	 */
	public class WorkerThreadFactory implements ThreadFactory{
		private int count = 0;
		private String prefix = "";
		public WorkerThreadFactory(String prefix){
			this.prefix = prefix;
		}
		@Override
		public Thread newThread(Runnable r) {
			// Thread names run HttpTaskRunner-0, HttpTaskRunner-1 and so on for the factory this
			// class builds.
			return new Thread(r, prefix+"-"+(count++));
		}
	}

}

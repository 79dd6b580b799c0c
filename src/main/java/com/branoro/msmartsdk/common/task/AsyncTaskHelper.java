package com.branoro.msmartsdk.common.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/** Runs CallableTasks as AsyncTasks, one after another (serial) or side by side. */
public class AsyncTaskHelper {
    private final Executor executor;

    public AsyncTaskHelper(boolean serial) {
        this.executor = serial ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR;
    }

    @SuppressWarnings("unchecked")
    public <Progress, Result> AsyncTaskSession<Progress, Result> submitTask(CallableTask<Progress, Result> task,
                                                                            AsyncTaskCallback<Progress, Result> callback) {
        AsyncTaskSession<Progress, Result> session = new AsyncTaskSession<Progress, Result>(callback);
        CallableAsyncTask asyncTask = new CallableAsyncTask(this, task, session);
        session.asyncTask = asyncTask;
        asyncTask.executeOnExecutor(executor);
        return session;
    }
}

package com.branoro.msmartsdk.common.task;

import android.os.Bundle;

import java.util.concurrent.Callable;

/**
 * Work run by AsyncTaskHelper on a worker thread: call() returns the result package; progress
 * goes to the session on the UI thread; onCancel runs when the session is cancelled.
 */
public abstract class CallableTask<Progress, Result> implements Callable<AsyncTaskResult<Result>> {

    public interface ProgressListener {
        void onProgress(Object progress);
    }

    volatile ProgressListener progressListener;

    @Override
    public abstract AsyncTaskResult<Result> call() throws Exception;

    protected void onCancel() {
    }

    protected final void notifyProgressUpdate(Progress progress) {
        ProgressListener l = progressListener;
        if (l != null) {
            l.onProgress(progress);
        }
    }

    protected final AsyncTaskResult<Result> getSuccessTaskResult(Result result, Bundle extraData) {
        AsyncTaskResult<Result> r = new AsyncTaskResult<Result>();
        r.setCode(AsyncTaskResult.CODE_SUCCESS);
        r.setResult(result);
        r.setExtraData(extraData);
        return r;
    }

    protected final AsyncTaskResult<Result> getFailureTaskResult(int code, String message, Bundle extraData) {
        AsyncTaskResult<Result> r = new AsyncTaskResult<Result>();
        r.setCode(code);
        r.setMessage(message);
        r.setExtraData(extraData);
        return r;
    }
}

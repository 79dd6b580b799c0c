package com.branoro.msmartsdk.common.task;

import android.os.AsyncTask;

/** One submitted task: delivers its outcome to the callback and can be cancelled. */
public class AsyncTaskSession<Progress, Result> {
    private final AsyncTaskCallback<Progress, Result> callback;
    AsyncTask asyncTask;

    AsyncTaskSession(AsyncTaskCallback<Progress, Result> callback) {
        this.callback = callback;
    }

    public void cancelTask() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    void callOnCancelled() {
        if (callback != null) {
            callback.onTaskCancelled();
        }
    }

    @SuppressWarnings("unchecked")
    void callOnProgressUpdate(Object progress) {
        if (callback != null) {
            callback.onProgressUpdate((Progress) progress);
        }
    }

    @SuppressWarnings("unchecked")
    void callOnTaskComplete(AsyncTaskResult result) {
        if (callback == null) {
            return;
        }
        if (result.getCode() == AsyncTaskResult.CODE_SUCCESS) {
            callback.onComplete((Result) result.getResult());
        } else {
            callback.onError(result.getCode(), result.getMessage(), result.getExtraData());
        }
    }
}

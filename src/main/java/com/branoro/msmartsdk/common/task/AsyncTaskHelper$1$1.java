package com.branoro.msmartsdk.common.task;

/**
 * Forwards each progress value from the running task to the wrapping AsyncTask, which publishes it
 * on the UI thread.
 */
final class AsyncTaskHelper$1$1 implements CallableTask.ProgressListener {

    final AsyncTaskHelper$1 outer;

    AsyncTaskHelper$1$1(AsyncTaskHelper$1 asynctaskhelper$1)
    {
        super();
        outer = asynctaskhelper$1;
    }

    @Override
    public final void onProgress(Object obj)
    {
        outer.postProgress(new Object[] {
            obj
        });
    }
}

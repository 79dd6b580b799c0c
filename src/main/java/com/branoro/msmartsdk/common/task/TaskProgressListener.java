/*
 * Adapts the task's progress callback to the AsyncTask by wrapping each progress value in a
 * one-element array for postProgress.
 */
package com.branoro.msmartsdk.common.task;

final class TaskProgressListener implements CallableTask.ProgressListener {

    final CallableAsyncTask outer;

    TaskProgressListener(CallableAsyncTask callableasynctask)
    {
        super();
        outer = callableasynctask;
    }

    @Override
    public final void onProgress(Object obj)
    {
        outer.postProgress(new Object[] {
            obj
        });
    }
}

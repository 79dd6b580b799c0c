package com.jd.smart.utils;

/**
 * The worker thread of an AsyncTask: runs doInBackground and hands the result to the task's
 * handler (message 1), which calls onPostExecute on the thread that built the task.
 */
class AsyncTaskThread<Params, Progress, Result> extends Thread {
    final AsyncTask<Params, Progress, Result> task;
    final Params[] params;

    AsyncTaskThread(AsyncTask<Params, Progress, Result> task, Params[] params) {
        this.task = task;
        this.params = params;
    }

    @Override
    public void run() {
        Result result = task.doInBackground(params);
        task.handler.obtainMessage(1, result).sendToTarget();
    }
}

/*
 * Runs a CallableTask on the AsyncTask background thread and passes its progress, result and
 * cancellation to an AsyncTaskSession on the UI thread. doInBackground hands off to executeTask,
 * which attaches a TaskProgressListener to the task before calling it, so progress reported during
 * call reaches onProgressUpdate.
 */
package com.branoro.msmartsdk.common.task;

import android.os.AsyncTask;

final class CallableAsyncTask extends AsyncTask {

    private AsyncTaskResult executeTask()
    {
        AsyncTaskResult asynctaskresult;
        try
        {
            // Set before call so that any progress the task reports goes through this AsyncTask.
            task.progressListener = new TaskProgressListener(this);
            asynctaskresult = task.call();
        }
        catch(Exception exception)
        {
            // A cancelled task yields null, which onPostExecute ignores; any other exception
            // becomes a CODE_FAILURE result carrying the exception message.
            if(isCancelled())
            {
                asynctaskresult = null;
            } else
            {
                asynctaskresult = new AsyncTaskResult();
                asynctaskresult.setCode(AsyncTaskResult.CODE_FAILURE);
                asynctaskresult.setMessage(exception.getMessage());
            }
        }
        return asynctaskresult;
    }

    // Lets the progress listener reach the protected publishProgress
    final void postProgress(Object[] values)
    {
        publishProgress(values);
    }

    protected final AsyncTaskResult doInBackground(Object av[])
    {
        return executeTask();
    }

    protected final void onCancelled()
    {
        task.onCancel();
        session.callOnCancelled();
    }

    protected final void onPostExecute(Object obj)
    {
        AsyncTaskResult asynctaskresult = (AsyncTaskResult)obj;
        if(asynctaskresult != null)
        {
            session.callOnTaskComplete(asynctaskresult);
        }
    }

    protected final void onProgressUpdate(Object... ap)
    {
        // Only the first published value is forwarded to the session.
        if(ap != null && ap.length > 0)
            session.callOnProgressUpdate(ap[0]);
    }

    CallableAsyncTask(AsyncTaskHelper asynctaskhelper, final CallableTask task, AsyncTaskSession session)
    {
        super();
        outer = asynctaskhelper;
        this.task = task;
        this.session = session;
    }

    final AsyncTaskHelper outer;
    final CallableTask task;
    final AsyncTaskSession session;
}

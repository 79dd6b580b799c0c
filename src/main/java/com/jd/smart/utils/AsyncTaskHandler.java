/*
 * Delivers a background task's result on this handler's thread: message 1 passes its obj to the
 * task's onPostExecute unless the task was cancelled, then marks the task FINISHED either way.
 */
package com.jd.smart.utils;

import android.os.Handler;
import android.os.Message;

class AsyncTaskHandler extends Handler {
    final AsyncTask task;

    AsyncTaskHandler(AsyncTask task) {
        this.task = task;
    }

    /**{@inheritDoc} */
    @Override
    public void handleMessage( final Message msg )
    {
        final Object result = msg.obj;

        switch ( msg.what )
        {
            case 1:
                if ( !task.cancelled )
                    task.onPostExecute( result );
                task.status = AsyncTask.Status.FINISHED;
                break;
        }
    }
}

/*
 * Runs a host scan over an address range as an AsyncTask: a subclass implements probeHosts on the
 * background thread and passes each found HostBean to publishProgress, which reaches
 * onProgressUpdate and then the listener's onHostFound on the UI thread. The listener is held
 * through a WeakReference, so the task does not keep it alive and callbacks are dropped once it is
 * collected. setRange must be called before execute, because onPreExecute derives hostCount from
 * the range. onScanEnd fires from onPostExecute on completion or from onCancelled.
 */
package com.zalnolio.smartsdk.wifi;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class HostScanTask extends AsyncTask<Void, HostBean, Void>
{
    public interface HostScanListener
    {
        public abstract void onScanStart();
        public abstract void onHostFound(HostBean remoteHost);
        public abstract void onScanEnd();
    }

    protected int progress = 0;

    protected long rangeBase;

    protected long rangeStart = 0;

    protected long rangeEnd = 0;

    protected long hostCount = 0;

    /**
     * Set by requestCancel, which onCancelled calls; probeHosts implementations can poll it to
     * stop early.
     */
    protected boolean cancelRequested = false;

    protected final WeakReference<HostScanListener> listenerRef;

    public HostScanTask(HostScanListener listener)
    {
        listenerRef = new WeakReference<HostScanListener>(listener);
        cancelRequested = false;
    }

    protected abstract Void probeHosts(Void... params);

    protected void requestCancel()
    {
        cancelRequested = true;
    }

    public void setRange(long rangeBase, long rangeStart, long rangeEnd)
    {
        this.rangeBase = rangeBase;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    protected void notifyFinished(final Void result)
    {
        HostScanListener listener;
        if (listenerRef == null) return;
        listener = listenerRef.get();
        if (listener == null) return;
        listener.onScanEnd();
        
    }

    /**
     * Only the first host of the varargs is delivered, and nothing after cancellation.
     */
    protected void publishHost(final HostBean... remoteHosts)
    {
        HostScanListener listener;
        HostBean host;
        if (listenerRef == null) return;
        listener = listenerRef.get();
        if (listener == null) return;
        if (isCancelled()) return;

        host = remoteHosts[0];
        if (host == null) return;
        listener.onHostFound(host);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return probeHosts(params);
    }

    @Override
    protected void onCancelled()
    {
        requestCancel();
        if (listenerRef != null) {
            final HostScanListener listener = listenerRef.get();
            if (listener != null) {
                listener.onScanEnd();
            }
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result)
    {
        notifyFinished(result);
        return;
    }

    @Override
    protected void onPreExecute()
    {
        // The range is inclusive, e.g. rangeStart 1 and rangeEnd 254 give 254 hosts.
        hostCount = (int) (rangeEnd - rangeStart + 1);
        if (listenerRef == null) return;
        HostScanListener listener = listenerRef.get();
        if (listener == null) return;
        listener.onScanStart();
    }

    @Override
    protected void onProgressUpdate(final HostBean... remoteHost)
    {
        publishHost(remoteHost);
        return;
    }
}

/*
 * Runs InternalRequest tasks on thread pools and tracks them per Context so that they can be
 * cancelled in groups. execute submits a request, wraps it in an InternalHandle and appends the
 * handle to its context's list, pruning completed handles each time. cancelRequests detaches one
 * context's list and cancels it, and cancelAllRequests cancels every tracked list. release shuts
 * the pools down, after which submitting a new request is rejected.
 */
package com.branoro.msmartsdk.common.configure;

import android.content.Context;
import android.os.Looper;

import com.branoro.msmartsdk.common.interfaces.IRelease;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理内部请求
 */
public class InternalClient implements IRelease{
    /**
     * Runs the requests: a single thread in single-threaded mode, otherwise a cached pool.
     */
    private ExecutorService mainExecutor;
    /**
     * Exists only in single-threaded mode and carries the cancellation work, so cancelling does
     * not queue behind the request occupying the single main thread.
     */
    private ExecutorService backgroundExecutor;
    /**
     * The flag is static and only read while a client is built; each client keeps its own mode
     * through its executors.
     */
    private static boolean singleThreaded = false;

    /**
     * Weak keys let a Context be collected without explicit cancellation, which drops its list;
     * the map is synchronized, but iterating it still needs the explicit lock taken below.
     */
    private final Map<Context, List<InternalHandle>> contextRequests;

    public InternalClient(boolean singleThread) {
        singleThreaded = singleThread;
        mainExecutor = singleThreaded ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool();
        backgroundExecutor = singleThreaded ? Executors.newCachedThreadPool() : null;
        contextRequests = Collections.synchronizedMap(new WeakHashMap<Context, List<InternalHandle>>());
    }

    /**
     * 取消所有请求
     */
    public void cancelAllRequests() {
        // Holding the map lock for the whole loop stops execute from adding lists while they are
        // being cancelled and cleared.
        synchronized (contextRequests) {
            for (List<InternalHandle> requestList : contextRequests.values()) {
                if (requestList != null) {
                    synchronized (requestList) {
                        for (InternalHandle requestHandle : requestList) {
                            requestHandle.cancel();
                        }
                    }
                }
            }
            contextRequests.clear();
        }
    }


    public void cancelRequests(final Context context) {
        if (context == null) {
            LogUtils.e("InternalClient", "Passed null Context to cancelRequests");
            return;
        }
        // The list is removed before cancelling, so requests executed for this context afterwards
        // start a new list.
        final List<InternalHandle> requestList = contextRequests.get(context);
        contextRequests.remove(context);
        if (backgroundExecutor != null) {
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    cancelAll(requestList);
                }
            });
        } else {
            // In multi-threaded mode a call from the main thread moves the cancelling onto the
            // pool, and on any other thread it runs inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                mainExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        cancelAll(requestList);
                    }
                });
            } else {
                cancelAll(requestList);
            }
        }


    }

    /**
     * Locks the synchronized list while iterating, as such lists require; a null list, meaning
     * nothing was tracked for the context, is ignored.
     */
    static void cancelAll(List<InternalHandle> requestList) {
        if (requestList == null) {
            return;
        }
        synchronized (requestList) {
            for (InternalHandle requestHandle : requestList) {
                requestHandle.cancel();
            }
        }
    }

    public InternalHandle execute(final Context context, InternalRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        // The request is submitted before its handle is recorded, so it may already be running or
        // finished by the time it is tracked.
        mainExecutor.submit(request);
        InternalHandle handle = new InternalHandle(request);
        if (context != null) {
            List<InternalHandle> requestList;
            synchronized (contextRequests) {
                requestList = contextRequests.get(context);
                if (requestList == null) {
                    requestList = Collections.synchronizedList(new LinkedList<InternalHandle>());
                    contextRequests.put(context, requestList);
                }
            }
            // Pruning on every execute stops the list from growing with completed work: handles
            // whose request finished, was cancelled or was collected are removed.
            requestList.add(handle);
            synchronized (requestList) {
                Iterator<InternalHandle> iterator = requestList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().shouldBeGarbageCollected()) {
                        iterator.remove();
                    }
                }
            }
        }
        return handle;
    }


    @Override
    public void release() {
        //释放线程池
        if (backgroundExecutor != null) {
            backgroundExecutor.shutdown();
        }
        // shutdown lets requests that were already submitted finish but rejects new ones.
        mainExecutor.shutdown();
        LogUtils.v("release");
    }
}

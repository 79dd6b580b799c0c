/*
 * Base for a cancellable task that reports its progress through an InternalHandleInterface. run
 * sends start, calls the subclass's runRequest and sends finish, checking for cancellation between
 * the steps. A check that finds the request cancelled throws InterruptedException, which ends the
 * run without a failure message. The first time a cancellation is seen before the request
 * finishes, one cancel message is sent. Any other exception, or an interrupt that is not a
 * cancellation, becomes a failure message carrying an MSmartError.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class InternalRequest implements Runnable {
    public String TAG = getClass().getSimpleName();

    private final AtomicBoolean cancelled = new AtomicBoolean();

    /**
     * Read and set only inside the synchronized sendCancelIfNeeded, so concurrent isCancelled
     * calls send at most one cancel message.
     */
    private boolean cancelMessageSent;

    /**
     * Volatile so that isDone on other threads sees completion; once it is set, a later
     * cancellation no longer produces a cancel message.
     */
    private volatile boolean finished;

    private final InternalHandleInterface handleInterface;

    public InternalRequest(InternalHandleInterface handleInterface) {
        this.handleInterface = handleInterface;
    }

    private synchronized void sendCancelIfNeeded() {
        if (!finished && cancelled.get() && !cancelMessageSent) {
            cancelMessageSent = true;
            handleInterface.sendCancelMessage();
        }
    }

    protected void callOnFailed(Bundle errorBundle) {
        handleInterface.sendFailureMessage(errorBundle);
    }


    public void callOnSuccess(Bundle bundle) {
        handleInterface.sendSuccessMessage(bundle);
    }

    /**
     * 默认取消
     */
    public void cancel() {
        cancelled.set(true);
    }

    public InternalHandleInterface getInternalHandleInterface() {
        return handleInterface;
    }

    /**
     * 是否取消
     *
     * @return boolean
     */
    public boolean isCancelled() {
        // Not a pure query: the first true result triggers the cancel message, so calls from
        // InternalHandle or isDone can emit it too.
        boolean cancelled = this.cancelled.get();
        if (cancelled) {
            sendCancelIfNeeded();
        }
        return cancelled;
    }

    public boolean isDone() {
        return isCancelled() || finished;
    }


    @Override
    public void run() {
        try {
            // 检测是否需要取消
            whetherCancelRequest();
            // 取消的话会抛出 sendCancelIfNeeded() 一次
            handleInterface.sendStartMessage();
            // 检测是否需要取消
            whetherCancelRequest();
            runRequest();
            // 检测是否需要取消
            whetherCancelRequest();
            // Setting finished under this lock orders it against sendCancelIfNeeded, so a
            // cancellation seen after this point sends no cancel message.
            synchronized (this) {
                finished = true;
            }
            handleInterface.sendFinishMessage();
            // 检测是否需要取消
            whetherCancelRequest();
        } catch (InterruptedException e) {
            // A cancellation is only logged, while an interrupt from elsewhere, such as
            // Thread.interrupt during the sleep, is reported as a failure.
            if (!isCancelled()) {
                Bundle error = new Bundle();
                error.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(Code.ERROR_INTERNAL_REQUEST_EXCEPTION));
                callOnFailed(error);
            } else {
                LogUtils.e("request cancelled by exception " + e.toString());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Bundle error = new Bundle();
            error.putSerializable(Code.BUNDLE_KEY_ERROR, new MSmartError(Code.ERROR_INTERNAL_REQUEST_EXCEPTION));
            callOnFailed(error);
        }
    }

    protected abstract void runRequest() throws Throwable;


    /**
     * 等待下一步操作多少
     *
     * @param atomicBoolean 原子操作量
     * @param timeout       超时时间
     */
    public void waitForNextMove(AtomicBoolean atomicBoolean, int timeout) throws InterruptedException, IllegalArgumentException {
        if (timeout <= 0) {
            throw new IllegalArgumentException("atomicBoolean must not null or timeout >0");
        }
        // The wait polls in 10 ms steps: a timeout of 1000 gives 100 checks, about one second,
        // while timeouts from 1 to 9 give zero iterations and return at once.
        final int times = timeout / 10;
        int idx = 0;
        while (idx < times) {
            //检测是否应该取消会话
            whetherCancelRequest();
            //只要检测到一次，就直接跳过不等待
            if (atomicBoolean == null || atomicBoolean.get()) {
                // A null flag also ends the wait immediately, after one cancellation check.
                break;
            }
            //检测是否应该取消会话
            whetherCancelRequest();
            Thread.sleep(10);
            idx++;
        }
    }

    /**
     * 检测请求是否已取消，已取消则抛出 InterruptedException
     */
    protected void whetherCancelRequest() throws InterruptedException {
        if (isCancelled()) {
            throw new InterruptedException("cancel request");
        }
    }

}

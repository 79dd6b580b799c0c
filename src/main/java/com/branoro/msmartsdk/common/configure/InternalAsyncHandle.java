/*
 * Carries the lifecycle events of an internal request over to the main thread. A worker calls the
 * final send methods, which wrap an event code in a Message, plus a one-element array holding the
 * Bundle for success or failure, and send it to a Handler bound to the main Looper. handleMessage
 * then dispatches it on that thread to onSuccess, onFailure, onStart, onFinish or onCancel.
 * Subclasses must implement onSuccess and onFailure, and the other hooks are optional. An
 * exception thrown by any hook goes to onUserException, which by default logs it and rethrows it.
 */
package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * 处理退回
 */
public abstract class InternalAsyncHandle implements InternalHandleInterface {
    /**
     * Values for Message.what that handleMessage dispatches on; a message with any other value is
     * ignored.
     */
    protected static final int SUCCESS_MESSAGE = 0;
    protected static final int FAILURE_MESSAGE = 1;
    protected static final int START_MESSAGE = 2;
    protected static final int FINISH_MESSAGE = 3;
    protected static final int CANCEL_MESSAGE = 6;

    /**
     * Bound to the main Looper whichever thread builds this object, so every hook runs on the main
     * thread.
     */
    private Handler handler;

    public InternalAsyncHandle() {
        handler = new UiHandler(this, Looper.getMainLooper());
    }

    //UI 线程 handler
    static final class UiHandler extends Handler {
        /**
         * The handler only forwards messages, so all dispatch logic lives in the owner's
         * handleMessage.
         */
        private final InternalAsyncHandle owner;

        UiHandler(InternalAsyncHandle owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            owner.handleMessage(msg);
        }
    }

    /**
     * 处理消息
     */
    protected void handleMessage(Message msg) {
        try {
            Object[] response;
            switch (msg.what) {
                case SUCCESS_MESSAGE:
                    // The payload is the Object[] built by sendSuccessMessage; the Bundle is its
                    // first element and may itself be null.
                    response = (Object[]) msg.obj;
                    if (response != null && response.length > 0) {
                        onSuccess((Bundle) response[0]);
                    } else {
                        LogUtils.e("SUCCESS_MESSAGE didn't got enough params");
                    }
                    break;
                case FAILURE_MESSAGE:
                    response = (Object[]) msg.obj;
                    if (response != null && response.length > 0) {
                        onFailure((Bundle) response[0]);
                    } else {
                        LogUtils.e("FAILURE_MESSAGE didn't got enough params");
                    }
                    break;
                case START_MESSAGE:
                    onStart();
                    break;
                case FINISH_MESSAGE:
                    onFinish();
                    break;
                case CANCEL_MESSAGE:
                    onCancel();
                    break;
            }
        } catch (Throwable error) {
            // Catches everything a hook throws, including a ClassCastException from a payload of
            // the wrong type.
            onUserException(error);
        }
    }

    public void onCancel() {
        LogUtils.d("InternalAsyncHandle", "Request got cancelled");
    }


    /**
     * 创建发往 Ui 线程 handler 的消息
     */
    protected Message obtainMessage(int responseMessage, Object response) {
        // Message.obtain takes a message from the pool and sets this handler as its target, so
        // sendMessage can deliver it without further setup.
        return Message.obtain(handler, responseMessage, response);
    }

    /**
     * 发送 新的 msg handler.sendMessage(msg),将信息转发到 Ui 线程
     */
    protected void sendMessage(Message msg) {
        // If the calling thread is interrupted, the message is dropped silently; isInterrupted
        // only reads the flag and does not clear it.
        if (!Thread.currentThread().isInterrupted()) {
            if (handler != null) {
                handler.sendMessage(msg);
            } else {
                throw new AssertionError("handler should not be null!");
            }
        }
    }


    /**
     * 重写此方法来返回成功的消息
     */
    public abstract void onSuccess(Bundle bundle);


    /**
     * 重写此方法来返回错误的消息
     */
    public abstract void onFailure(Bundle bundle);

    public void onFinish() {
    }

    public void onStart() {
    }

    @Override
    public final void sendSuccessMessage(Bundle bundle) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{bundle}));
    }

    @Override
    public final void sendFailureMessage(Bundle bundle) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{bundle}));
    }

    @Override
    public final void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    @Override
    public final void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }

    @Override
    public final void sendCancelMessage() {
        sendMessage(obtainMessage(CANCEL_MESSAGE, null));
    }


    /**
     * 提供重写异常
     */
    public void onUserException(Throwable e) {
        LogUtils.e("User-space exception detected: " + e.toString());
        // The rethrow wraps the original error, so an unhandled hook failure propagates out of the
        // main Looper; override this to handle hook failures differently.
        throw new RuntimeException(e);
    }
}

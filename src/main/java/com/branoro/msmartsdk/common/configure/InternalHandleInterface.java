package com.branoro.msmartsdk.common.configure;

import android.os.Bundle;

/** Where an InternalRequest reports to: the send* calls post to the UI thread, the on* calls run there. */
public interface InternalHandleInterface {
    void onStart();

    void onFinish();

    void onCancel();

    void onSuccess(Bundle bundle);

    void onFailure(Bundle bundle);

    void onUserException(Throwable e);

    void sendStartMessage();

    void sendFinishMessage();

    void sendCancelMessage();

    void sendSuccessMessage(Bundle bundle);

    void sendFailureMessage(Bundle bundle);
}

package com.jd.mobiledd.sdk.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs auth steps on the service's thread: message 1 starts an auth, message 2 an aid check.
 */
final class AuthHandler extends Handler {

    private final AuthManager manager;

    AuthHandler(AuthManager manager, Looper looper) {
        super(looper == null ? Looper.getMainLooper() : looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            manager.startAuth();
        } else if (msg.what == 2) {
            manager.startAuthCheck();
        }
    }
}

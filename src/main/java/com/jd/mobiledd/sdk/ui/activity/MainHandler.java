package com.jd.mobiledd.sdk.ui.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler of the main thread shared by the SDK's screens to post UI work.
 */
public class MainHandler extends Handler {

    public MainHandler() {
        super(Looper.getMainLooper());
    }
}

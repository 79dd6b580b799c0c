package com.zalnolio.smartsdk.capture;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zalnolio.smartsdk.b.SdkCore;

/**
 * Stand-in for the SDK's screen capture engine (grabbing and encoding the app's screen for the
 * provider): it keeps whether sharing runs and hands the activities it is told of to the SDK's own
 * SdkCore, whose screenshot of the current activity it returns while sharing runs.
 */
public class ScreenCaptureManager {

    private static ScreenCaptureManager instance;
    private volatile boolean running;

    public static synchronized ScreenCaptureManager getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureManager();
        }
        return instance;
    }

    public void onActivityCreate(Activity activity) {
        SdkCore.getInstance().onActivityStarted(activity);
    }

    public void onActivityStart(Activity activity) {
        SdkCore.getInstance().onActivityResumed(activity);
    }

    public void onActivityPause(Activity activity) {
        SdkCore.getInstance().onActivityPaused(activity);
    }

    public void onActivityStop(Activity activity) {
        SdkCore.getInstance().onActivityStopped(activity);
    }

    public void onActivityDestroy(Activity activity) {
        SdkCore.getInstance().onActivityDestroyed(activity);
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** The current screen; null while sharing is stopped. Not on the main thread (SdkCore waits on it). */
    public Bitmap captureScreenshot() {
        return running ? SdkCore.getInstance().takeScreenshot() : null;
    }
}

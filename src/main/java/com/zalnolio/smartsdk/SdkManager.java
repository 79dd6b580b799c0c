package com.zalnolio.smartsdk;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zalnolio.smartsdk.capture.ScreenCaptureManager;

/**
 * Singleton facade that sends every call to ScreenCaptureManager.
 */
public class SdkManager {

    private static SdkManager instance;

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        synchronized (SdkManager.class) {
            if (instance == null) {
                instance = new SdkManager();
            }
            return instance;
        }
    }

    //管理activity
    synchronized void onActivityCreate(Activity activity) {
        ScreenCaptureManager.getInstance().onActivityCreate(activity);
    }

    /**
     * start, stop and captureScreenshot are not synchronized, so they may run at the same time as
     * a lifecycle hook.
     */
    public void start() {
        ScreenCaptureManager.getInstance().start();
    }

    synchronized void onActivityStart(Activity activity) {
        ScreenCaptureManager.getInstance().onActivityStart(activity);
    }

    public void stop() {
        ScreenCaptureManager.getInstance().stop();
    }

    synchronized void onActivityStop(Activity activity) {
        ScreenCaptureManager.getInstance().onActivityStop(activity);
    }

    public Bitmap captureScreenshot() {
        return ScreenCaptureManager.getInstance().captureScreenshot();
    }

    synchronized void onActivityPause(Activity activity) {
        ScreenCaptureManager.getInstance().onActivityPause(activity);
    }

    public synchronized void onActivityDestroy(Activity activity) {
        ScreenCaptureManager.getInstance().onActivityDestroy(activity);
    }

    public interface ScreenshotProvider {
        public Bitmap capture();
    }

    public synchronized boolean isRunning() {
        return ScreenCaptureManager.getInstance().isRunning();
    }

}

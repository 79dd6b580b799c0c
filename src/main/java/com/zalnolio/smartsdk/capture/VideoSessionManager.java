package com.zalnolio.smartsdk.capture;

import com.zalnolio.smartsdk.SdkManager;
import com.zalnolio.smartsdk.connect.StatusListener;
import com.zalnolio.smartsdk.utils.SdkLog;

/**
 * Stand-in for the SDK's video engine (the shared screen or the camera's pictures encoded and sent
 * to the service server's video channel): it encodes and sends nothing. It keeps the session's
 * video state (started for a server with its scale and size limit, paused, the size asked for),
 * starts and stops the screen capture through SdkManager, counts the camera frames handed to it
 * while it runs, and reports each change to its StatusListener.
 */
public class VideoSessionManager {

    private static VideoSessionManager instance;
    private StatusListener listener;
    private boolean started;
    private boolean paused;
    private String serverIp;
    private int scale;
    private int maxSize;
    private int width;
    private int height;
    private int framesTaken;
    private int keyFrames;

    public static synchronized VideoSessionManager getInstance() {
        if (instance == null) {
            instance = new VideoSessionManager();
        }
        return instance;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void startVideo(String serverIp, int scale, int maxSize) {
        this.serverIp = serverIp;
        this.scale = scale;
        this.maxSize = maxSize;
        started = true;
        paused = false;
        SdkManager.getInstance().start();
        SdkLog.debug("video stand-in started for " + serverIp + " scale=" + scale + " max=" + maxSize);
        if (listener != null) {
            listener.onReady();
            listener.onStart();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** The picture size to send (the camera's, turned upright); false while no video runs. */
    public boolean requestResize(int height, int width) {
        if (!started) {
            return false;
        }
        this.height = height;
        this.width = width;
        return true;
    }

    /** The next frame is sent whole. */
    public void requestKeyFrame() {
        keyFrames++;
    }

    /** A camera picture (JPEG) to send: taken while the video runs and is not paused. */
    public boolean takeCameraFrame(byte[] jpeg, int height, int width, int quality, int count) {
        if (!started || paused || jpeg == null) {
            return false;
        }
        framesTaken++;
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getFramesTaken() {
        return framesTaken;
    }

    public void stop() {
        boolean wasStarted = started;
        started = false;
        paused = false;
        if (wasStarted) {
            SdkManager.getInstance().stop();
            if (listener != null) {
                listener.onStop();
            }
        }
    }
}

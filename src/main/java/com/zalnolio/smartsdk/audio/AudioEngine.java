package com.zalnolio.smartsdk.audio;

import android.content.Context;

import com.zalnolio.smartsdk.utils.SdkLog;

/**
 * Stand-in for the SDK's audio engine (microphone capture, the provider's voice played back, the
 * codec): it records no sound and plays none. It keeps the state the session sets (started, codec,
 * microphone on or off), counts the voice frames handed to it while the microphone is on, and
 * reports each change to its listener.
 */
public class AudioEngine {

    public interface Listener {
        void onStarted(String codec);

        void onMicrophoneChanged(boolean enabled);

        void onReleased();
    }

    private final Context context;
    private Listener listener;
    private boolean started;
    private boolean microphoneEnabled = true;
    private String codec;
    private int framesSent;

    public AudioEngine(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts capture and playback with the codec given; the other settings (speaker, sample rate,
     * echo cancelling, noise suppression) do not matter to a stand-in.
     */
    public void start(boolean speaker, int sampleRate, String codec, boolean aec, boolean ns) {
        this.codec = codec;
        started = true;
        SdkLog.debug("audio stand-in started codec=" + codec);
        if (listener != null) {
            listener.onStarted(codec);
        }
    }

    /** The callers pass whether the microphone sends (true: on). */
    public void setMicrophoneEnabled(boolean enabled) {
        microphoneEnabled = enabled;
        if (listener != null) {
            listener.onMicrophoneChanged(enabled);
        }
    }

    /** A voice frame from the microphone: sent while the engine runs with the microphone on. */
    public boolean takeFrame(byte[] pcm) {
        if (!started || !microphoneEnabled || pcm == null) {
            return false;
        }
        framesSent++;
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isMicrophoneEnabled() {
        return microphoneEnabled;
    }

    public int getFramesSent() {
        return framesSent;
    }

    public void release() {
        started = false;
        if (listener != null) {
            listener.onReleased();
        }
        listener = null;
    }
}

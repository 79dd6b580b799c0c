// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechSynthesizer (no registry serves it).
// It plays no sound: startSpeaking reports begin, buffer and play progress and completion on the
// main thread, and keeps the last text it was asked to speak.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static String lastSpoken;
    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean speaking;
    private int session;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    /** The last text given to startSpeaking (what the speaker said). */
    public static String getLastSpoken() {
        return lastSpoken;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        lastSpoken = text;
        speaking = true;
        final int current = ++session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != session || listener == null) {
                    return;
                }
                int len = text == null ? 0 : text.length();
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, len, null);
                listener.onSpeakProgress(100, 0, len);
                speaking = false;
                listener.onCompleted(null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        session++;
        speaking = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}

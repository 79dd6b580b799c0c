// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechRecognizer (no registry serves it).
// The "microphone" is a recording given to the stand-in (useRecording): a 16-bit PCM WAV file with
// its transcript beside it (same name, .txt, UTF-8). startListening reads the recording, reports
// its loudness, then delivers the transcript as a dictation result in the SDK's JSON shape
// ({"ws":[{"cw":[{"w":...}]}]}) on the main thread. Without a recording, or with a silent one,
// the listener gets error 10118 (no speech), as the SDK does.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static File recording;
    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean listening;
    private int session;

    /** The recording the next sessions hear (what the user says into the microphone). */
    public static void useRecording(File wav) {
        recording = wav;
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(final RecognizerListener listener) {
        if (listening) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        listening = true;
        final int current = ++session;
        final File wav = recording;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != session) {
                    return;
                }
                listener.onBeginOfSpeech();
                String text = null;
                int volume = 0;
                try {
                    if (wav != null && wav.exists()) {
                        volume = loudness(wav);
                        File transcript = new File(wav.getParentFile(), wav.getName().replaceAll("\\.[^.]*$", "") + ".txt");
                        if (transcript.exists()) {
                            text = new String(Files.readAllBytes(transcript.toPath()), StandardCharsets.UTF_8).trim();
                        }
                    }
                } catch (IOException e) {
                    text = null;
                }
                listener.onVolumeChanged(volume);
                listener.onEndOfSpeech();
                listening = false;
                if (text == null || text.length() == 0 || volume == 0) {
                    listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
                    return;
                }
                listener.onResult(new RecognizerResult(toResultJson(text)), true);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        // the session already queued ends by itself
    }

    public void cancel() {
        session++;
        listening = false;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private static String toResultJson(String text) {
        try {
            JSONObject w = new JSONObject().put("w", text);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(w));
            return new JSONObject().put("ls", true).put("ws", new JSONArray().put(ws)).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /** Root-mean-square level of the 16-bit PCM data after the 44-byte WAV header, as 0..30. */
    private static int loudness(File wav) throws IOException {
        InputStream in = new FileInputStream(wav);
        try {
            byte[] data = new byte[(int) Math.max(0, wav.length())];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            if (n <= 46) {
                return 0;
            }
            double sum = 0;
            int count = 0;
            for (int i = 44; i + 1 < n; i += 2) {
                short s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                sum += (double) s * s;
                count++;
            }
            double rms = Math.sqrt(sum / count);
            return (int) Math.min(30, Math.round(rms / 32768.0 * 30 * 4));
        } finally {
            in.close();
        }
    }
}

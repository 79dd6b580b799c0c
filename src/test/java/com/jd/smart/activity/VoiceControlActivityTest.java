package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Voice control: a recorded phrase is recognized, the backend turns it into a command that
 * switches the lamp on, and the result is spoken back.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** A one-second 16 kHz 16-bit mono recording (a tone) with its transcript beside it. */
    private File recording(String transcript) throws Exception {
        int samples = 16000;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < samples; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm.write(s & 0xff);
            pcm.write((s >> 8) & 0xff);
        }
        byte[] data = pcm.toByteArray();
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 36 + data.length);
        wav.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 16);
        wav.write(new byte[] {1, 0, 1, 0});
        writeInt(wav, 16000);
        writeInt(wav, 32000);
        wav.write(new byte[] {2, 0, 16, 0});
        wav.write("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, data.length);
        wav.write(data);
        File file = folder.newFile("phrase.wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(wav.toByteArray());
        out.close();
        FileOutputStream text = new FileOutputStream(new File(file.getParentFile(), "phrase.txt"));
        text.write(transcript.getBytes(StandardCharsets.UTF_8));
        text.close();
        return file;
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    @Test
    public void recognizedPhraseBecomesACommandForTheBackend() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("1001").getJSONArray("streams").getJSONObject(0).put("current_value", "0");
        }
        SpeechRecognizer.useRecording(recording("打开台灯"));
        final VoiceControlActivity page = Robolectric.buildActivity(VoiceControlActivity.class).setup().get();
        // the greeting spoken, the page asks the user to speak
        assertTrue(DeviceTestSupport.waitFor(() -> "请说话".equals(ShadowToast.getTextOfLatestToast()), 10000));

        page.findViewById(R.id.iv_voicebtn).performClick();
        assertTrue("the lamp was not switched on", DeviceTestSupport.waitFor(
                () -> "1".equals(DeviceTestSupport.stream("1001", "power")), 15000));
        final TextView reply = (TextView) page.findViewById(R.id.tv_voice_reply);
        assertTrue(DeviceTestSupport.waitFor(() -> "已为您打开台灯".contentEquals(reply.getText()), 15000));
        assertEquals("打开台灯", ((TextView) page.findViewById(R.id.tv_voice_text)).getText().toString());
        assertEquals("已为您打开台灯", SpeechSynthesizer.getLastSpoken());
    }
}

package com.jd.mobiledd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.core.NotificationService;
import com.jd.mobiledd.sdk.core.task.AuthManager;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.JsonParser;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.chat.ChatServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A voice message in the online chat: the user switches the input bar (FragmentChatBottom) to
 * voice, holds the audio button while speaking, and lets go; the recording (Speex) is uploaded, the
 * voice message reaches the chat stand-in, shows in the chat list with its length, and plays when
 * tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceMessageTest {

    private ServiceController<NotificationService> service;
    private Application app;

    @BeforeClass
    public static void startServers() {
        BackendServer.start();
    }

    /** The host's part: a new process (see ChatTest) and the phone's microphone, in real time. */
    @Before
    public void newProcess() throws Exception {
        for (String[] f : new String[][]{{"com.jd.mobiledd.sdk.JdImSdkWrapper", "appContext"},
                {"com.jd.mobiledd.sdk.utils.PreferenceStore", "instance"},
                {"com.jd.mobiledd.sdk.UserSession", "instance"},
                {"com.jd.mobiledd.sdk.db.DBHelper", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.ChatMessageDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.LastMessageDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.UserDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.DomainNameDao", "inst"},
                {"com.jd.mobiledd.sdk.db.dao.ServiceHostDao", "inst"},
                {"com.jd.mobiledd.sdk.ui.MessageSettings", "instance"},
                {"com.jd.mobiledd.sdk.utils.SmileyManager", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        AuthManager.resetAuthStatus();
        app = RuntimeEnvironment.getApplication();
        JdImSdkWrapper.init(app);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 8)); // 8 kHz
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++, t++) {
                    audioData[offset + i] = (short) ((t / 20 % 2 == 0 ? 40 : -40) << 8);
                }
                return size;
            }
        });
    }

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    private void runStartedServices() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(NotificationService.class, next).create();
            }
            service.withIntent(next).startCommand(0, 1);
        }
    }

    private interface Check {
        boolean done();
    }

    private void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.done(); i++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private ActivityChatting openChat(String pin) {
        Intent intent = new Intent("android.intent.action.im.weilian");
        IpcTransferObject tranObj = new IpcTransferObject();
        tranObj.unifiedEntry = new IpcTransferObject.UnifiedEntry();
        tranObj.pin = pin;
        tranObj.from = "com.jd.start.dd.entryask";
        tranObj.unifiedEntry.entry = "jdwl_app_bzyzc";
        tranObj.unifiedEntry.venderId = "1";
        intent.putExtra("action", JsonParser.toJson(tranObj));
        Robolectric.buildActivity(ShadowActivity.class, intent).setup();
        Intent chatting = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityChatting.class, chatting).setup().get();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void recordedVoiceReachesServerShowsAndPlays() throws Exception {
        final ActivityChatting activity = openChat("voiceuser");
        waitFor(new Check() {
            public boolean done() {
                return AuthManager.getAuthStatus() == 113;
            }
        });

        // the tool panel's voice entry turns the text field into the audio button
        activity.findViewById(R.id.jd_dongdong_sdk_tool_mic_btn).performClick();
        View audioButton = activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
        assertEquals(View.VISIBLE, audioButton.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.jd_dongdong_sdk_bottom_bar_et).getVisibility());

        // hold it for two seconds and a half while speaking, then let go
        touch(audioButton, MotionEvent.ACTION_DOWN, 10);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jd_dongdong_sdk_audio_record_rl).getVisibility());
        touch(audioButton, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        final ListView list = (ListView) activity.findViewById(R.id.jd_dongdong_sdk_lv_chat);
        waitFor(new Check() {
            public boolean done() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.jd_dongdong_sdk_audio_record_rl).getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // the Speex file went to the file upload, the voice message with its path to the chat
        JSONArray uploads = BackendServer.start().store().list("chat_voices");
        JSONObject upload = uploads.getJSONObject(uploads.length() - 1);
        assertTrue("the upload is a Speex file", upload.getBoolean("speex"));
        JSONObject sent = null;
        for (JSONObject e : ChatServer.start().exchanges()) {
            sent = "voiceuser".equals(e.optString("pin")) && !e.optBoolean("servicesend") ? e : sent;
        }
        assertNotNull("the stand-in received the voice message", sent);
        assertEquals(upload.getString("path"), sent.getString("content"));
        assertTrue(sent.getInt("duration") >= 1);

        // the chat list: the voice message with its length, then the answer
        ChatMessage voice = (ChatMessage) list.getAdapter().getItem(0);
        assertEquals("voice", voice.body.type);
        assertTrue(new File(voice.file_path).length() > 8000);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(sent.getInt("duration") + "\"",
                ((TextView) row.findViewById(R.id.jd_dongdong_sdk_audio_play_time)).getText().toString());
        View answer = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) answer.findViewById(R.id.jd_dongdong_sdk_iv_chat_text)).getText().toString().contains("语音"));

        // a tap plays it: the icon runs its animation while the file plays, and stops at the end
        final ImageView icon = (ImageView) row.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
        icon.performClick();
        Thread.sleep(300);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 50 && !(icon.getDrawable() instanceof AnimationDrawable); i++) {
            if (looper.isIdle()) {
                Thread.sleep(50);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue("playing", icon.getDrawable() instanceof AnimationDrawable);
        waitFor(new Check() {
            public boolean done() {
                return !(icon.getDrawable() instanceof AnimationDrawable);
            }
        });
        assertTrue("played to the end", !(icon.getDrawable() instanceof AnimationDrawable));
        assertNotEquals("语音播放失败", ShadowToast.getTextOfLatestToast());
    }
}

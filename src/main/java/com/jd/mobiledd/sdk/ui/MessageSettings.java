/*
 * Process-wide singleton that holds a MediaPlayer loaded with the message sound and public fields
 * describing the current chat. The static getters and setters keep per-user notification modes in
 * PreferenceStore, under keys made of a mode name plus the current UserSession pin. The first
 * getInstance call runs init, which loads the sound and, on first run, writes default modes.
 * release frees the player and clears the singleton, so the next getInstance builds a fresh
 * instance and loads the sound again.
 */
package com.jd.mobiledd.sdk.ui;

import android.media.MediaPlayer;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;

public class MessageSettings {

    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile MessageSettings instance;

    private static String logTag = MessageSettings.class.getSimpleName();

    private MediaPlayer player;

    public int state = 0;

    public String chatName;
    public String chatId;
    public String chatTitle;

    public int mode;

    public IpcTransferObject transferObject;

    private MessageSettings() {
        Logger2.debug(logTag, "ForegroundAppSetting() >>>");

        init();
    }

    /**
     * Double-checked creation; instance is volatile, so another thread sees it only after the
     * constructor's init() finishes.
     */
    public static MessageSettings getInstance() {
        if (instance == null) {
            synchronized (MessageSettings.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new MessageSettings();
                }
            }
        }
        return instance;
    }

    public static void setVibrationMode(int mode) {
        // Because the key ends with the pin, each user keeps a separate value, and a change of pin
        // makes these getters read another user's entry.
        PreferenceStore.getInstance().putInt("vibrationMode"+UserSession.getInstance().pin, mode);
    }

    public static void setSoundMode(int mode) {
        PreferenceStore.getInstance().putInt("soundMode"+UserSession.getInstance().pin, mode);
    }

    public static void setIncomingMessageMode(int mode) {
        PreferenceStore.getInstance().putInt("incomingMessageMode"+UserSession.getInstance().pin, mode);
    }

    public static int getVibrationMode() {
        // With no stored value this returns 0, which is the same default init writes.
        return PreferenceStore.getInstance().getInt("vibrationMode"+UserSession.getInstance().pin, 0);
    }

    public static void setMessageDetailMode(int mode) {
        PreferenceStore.getInstance().putInt("messageDetailMode"+UserSession.getInstance().pin, mode);
    }

    public static int getSoundMode() {
        // With no stored value this returns 1, matching init's default.
        return PreferenceStore.getInstance().getInt("soundMode"+UserSession.getInstance().pin, 1);
    }

    public static int getIncomingMessageMode() {
        return PreferenceStore.getInstance().getInt("incomingMessageMode"+UserSession.getInstance().pin, 1);
    }

    public static int getMessageDetailMode() {
        return PreferenceStore.getInstance().getInt("messageDetailMode"+UserSession.getInstance().pin, 0);
    }


    public final void release() {
        Logger2.debug(logTag, "clear() >>>");

        // player is null when init failed to create it or release has already run.
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        // Clearing the singleton drops the current chat fields as well, since the next getInstance
        // creates a new object.
        instance =  null;
    }

    public final void playSound() {
        // Does nothing if the sound never loaded.
        if (player != null) {
            player.start();
        }
    }

    private void init() {

        Logger2.info(logTag, "init() >>>");

        Logger2.info(logTag, "init() >>> Process.myPid():"  + android.os.Process.myPid());
        try {
            // Runs inside the try, so a failure here leaves player null and also skips the
            // default-writing step below.
            player = MediaPlayer.create(JdImSdkWrapper.getContext().getApplicationContext(), R.raw.msg);

            // On first run, store the default notification settings for the current user
            if (!PreferenceStore.getInstance().getBoolean("isinit")) {
                PreferenceStore.getInstance().setFlag("isinit");
                PreferenceStore.getInstance().putInt("messageDetailMode"+UserSession.getInstance().pin, 0);
                PreferenceStore.getInstance().putInt("incomingMessageMode"+UserSession.getInstance().pin, 1);
                PreferenceStore.getInstance().putInt("vibrationMode"+UserSession.getInstance().pin, 0);
                PreferenceStore.getInstance().putInt("soundMode"+UserSession.getInstance().pin, 1);
            } else {
                Logger2.info(logTag, "init() >>> application already init");
            }

        } catch(Exception e) {
            Logger2.info(logTag,  e.toString());
        }
    }
}

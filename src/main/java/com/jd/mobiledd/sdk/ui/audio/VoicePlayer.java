package com.jd.mobiledd.sdk.ui.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

/**
 * Plays a voice message's Speex file of the phone in the chat list (AudioPlayer does the decoding
 * and playing on its own thread; PlayCallback brings its events back here on the UI thread). While
 * it plays, the voice icon of the message runs its frame animation; the listener hears when it
 * starts, ends and fails. A tap on the message that is playing stops it.
 */
public final class VoicePlayer {

    public interface PlayListener {
        void onStarted();

        void onFinished(String path);

        void onError(String error);
    }

    public PlayListener listener;
    private final AudioPlayer player;
    private final ImageView view;
    private final boolean left;

    /** 1 started, 0 finished (obj the file), -1 failed (obj the error): see PlayCallback. */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startAnimation();
                    if (listener != null) {
                        listener.onStarted();
                    }
                    break;
                case 0:
                    stopAnimation();
                    if (listener != null) {
                        listener.onFinished((String) msg.obj);
                    }
                    break;
                case -1:
                    stopAnimation();
                    if (listener != null) {
                        listener.onError((String) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * @param left whether the message was received (its icon is the left one)
     * @param path the Speex file
     * @param view the voice icon of the message
     */
    public VoicePlayer(Context context, boolean left, String path, ImageView view) {
        this.left = left;
        this.view = view;
        this.player = new AudioPlayer(context, path);
        this.player.setListener(new PlayCallback(this));
    }

    public void play() {
        player.togglePlayback();
    }

    private void startAnimation() {
        if (view == null) {
            return;
        }
        view.setImageResource(left ? R.drawable.jd_dongdong_sdk_frame_audio_left_play_anim
                : R.drawable.jd_dongdong_sdk_frame_audio_right_play_anim);
        if (view.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) view.getDrawable()).start();
        }
    }

    private void stopAnimation() {
        if (view == null) {
            return;
        }
        if (view.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) view.getDrawable()).stop();
        }
        view.setImageResource(left ? R.drawable.jd_dongdong_sdk_audio_play_left_3 : R.drawable.jd_dongdong_sdk_audio_play_right_3);
    }
}

package com.zbar.lib.android;

import android.media.MediaPlayer;

/** Rewinds the beep so it can play again on the next decode. */
final class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
    final CaptureActivity activity;

    BeepCompletionListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}

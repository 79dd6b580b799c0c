/*
 * Completion listener that seeks the activity's media player back to position 0 when playback
 * ends, so it rests at the start of the clip.
 */
package com.jd.smart.activity;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoiceControlActivity activity;

    PlayerCompletionListener(VoiceControlActivity activity) {
        this.activity = activity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        this.activity.mediaPlayer.seekTo(0);
    }
}

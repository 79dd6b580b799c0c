/*
 * Runs an IjkVideoView in a fragment and passes its media events on to the hosting
 * VideoPlayerActivity and to an optional PlayerActionListener. onCreate loads the native player
 * libraries and records the music volume. onCreateView builds the view and registers this fragment
 * for media events. Playback starts from onPrepared. onError and onCompletion show a prompt that
 * cannot be cancelled, and its button runs a retry listener that reads and updates the
 * package-private counters here. Methods that touch videoView need onCreateView to have run first.
 * onDestroy restores the saved volume, stops playback and ends native profiling.
 */
package com.jd.smart.fragment.video;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.VideoPlayerActivity;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.LoadingView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;
import tv.danmaku.ijk.media.player.widget.VideoView;

public class VideoFragment extends JDBaseFragment implements VideoView.MediaEventListener {

    /**
     * Extends OnClickListener so that the same object also receives taps on the video view.
     * takeSnapshot feeds onSnapshot, and the two retry listeners call onRetry.
     */
    public static interface PlayerActionListener extends View.OnClickListener {

        void onSnapshot(Bitmap video);
        
        void onRetry();

    }

    /**
     * Package-private so the retry listeners can read and change them. Each grows by one per retry
     * and goes back to 0 only when the activity is finished.
     */
    int playErrorCount = 0;
    int completionErrorCount = 0;
    
    private PopupWindow popupWindow;
    /**
     * May be null. Every caller checks it first. onCreateView passes the current value to the
     * video view as its click listener, so it must be set before the view is created for taps to
     * reach it.
     */
    PlayerActionListener playerListener;

    /**
     * Built with this fragment. On message 0 it calls dismissPopup.
     */
    private Handler handler = new VideoHandler(this);
    private IjkVideoView videoView;
    private AudioManager audioManager;
    private View bufferingIndicator;
    private View rootView;
    /**
     * Music volume to restore when unmuting and on destroy. It is first read in onCreate, so both
     * paths have a value even if mute was never toggled.
     */
    private int savedVolume;
    private String videoPath;

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    /**
     * Runs in onCreate, before any view can create a player. The profiling started here is ended
     * by native_profileEnd in onDestroy.
     */
    private void loadPlayerLibraries() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    /**
     * The field is cleared after dismissing, so a second call, from onStop or the handler, does
     * nothing.
     */
    final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void setPlayerListener(PlayerActionListener listener) {
        this.playerListener = listener;
    }

    /**
     * Throws if called before onCreateView, because videoView is still null then.
     */
    public void setVideoPath(String path) {
        videoPath = path;
        videoView.setVideoPath(videoPath);
    }

    public void startVideo() {
        videoView.start();
        videoView.requestFocus();
    }

    public void stopVideo() {
        videoView.stopPlayback();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * The current volume decides which way the toggle goes. Example: at 7, the first call saves 7
     * and sets 0, and the next call sees 0 and sets 7 again. If the stream was already at 0, the
     * call restores the volume read in onCreate or at the last mute.
     */
    public void toggleMute() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            savedVolume = volume;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    public void takeSnapshot() {
        // If no listener is set, the bitmap is taken and then dropped.
        Bitmap bitmap = videoView.getSnapShot();
        if (playerListener != null) {
            playerListener.onSnapshot(bitmap);
        }
    }

    @Override
    public void onBeginPrepare() {
        // The cast requires the host activity to be a VideoPlayerActivity. Any other host throws
        // ClassCastException here, in onCompletion and in the two surface callbacks.
        JdLog.logAndPersist("VideoFragment", "onBeginPrepare");
        ((VideoPlayerActivity) getActivity()).setLoadingVisible(true);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        ((VideoPlayerActivity) getActivity()).setLoadingVisible(false);
        // The dialog cannot be cancelled, has no cancel button and ignores taps outside it, so its
        // confirm button is the only way out and every close goes through CompletionRetryListener.
        final PromptDialog dialog = new PromptDialog(activity, R.style.jdPromptDialog);
        dialog.title = ("温馨提示");
        dialog.message = ("网络异常，请稍后重试");
        dialog.show();
        dialog.setCancelable(false);

        String msg;
        // The label follows the listener's rule: while the count is 2 or less the button offers a
        // retry, and above 2 it shows the label for the click that will finish the activity.
        if (completionErrorCount > 2) {
            msg = getString(R.string.video_error_button);
        } else {
            msg = getString(R.string.video_error_retryButton);
        }

        dialog.setConfirmText(msg);
        dialog.setConfirmListener(new CompletionRetryListener(this, dialog));
        dialog.setCancelVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The video view gets the new orientation on each configuration change, which assumes the
        // activity handles rotation itself rather than being recreated.
        int orientation = ScreenUtils.getOrientation(getActivity());
        videoView.setOrientation(orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPlayerLibraries();
        // The volume is read here, before any toggle, so the first unmute and onDestroy have a
        // baseline.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The returned root is attached by the fragment system.
        rootView = inflater.inflate(R.layout.fragment_player, null, false);
        bufferingIndicator = findView(R.id.buffering_indicator);
        LoadingView loadingView = (LoadingView) findView(R.id.loadingview);
        loadingView.setDrawableResId(R.drawable.loading);
        videoView = (IjkVideoView) findView(R.id.video_view);
        // The video view shows and hides the buffering indicator itself. This fragment only
        // receives the media callbacks registered on the next line.
        videoView.setMediaBufferingIndicator(bufferingIndicator);
        videoView.setOnMediaEventListener(this);
        videoView.setOnClickListener(playerListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JdLog.logAndPersist("VideoFragment", "fragment destroy  profileEnd");
        // Puts the volume back to savedVolume, so a mute left on does not outlast the screen.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        stopVideo();
        // Ends the profiling begun in loadPlayerLibraries, after playback has stopped.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) {
        // Same dialog setup as onCompletion, but driven by playErrorCount and ErrorRetryListener.
        // Here setCancelable is called before show.
        final PromptDialog dialog = new PromptDialog(activity, R.style.jdPromptDialog);
        dialog.setCancelable(false);
        dialog.title = ("温馨提示");
        dialog.message = ("播放失败，请稍后重试");
        dialog.show();

        String msg;
        if (playErrorCount > 2) {
            msg = getString(R.string.video_error_button);
        } else {
            msg = getString(R.string.video_error_retryButton);
        }

        dialog.setConfirmText(msg);
        dialog.setConfirmListener(new ErrorRetryListener(this, dialog));
        dialog.setCancelVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Playback starts as soon as the player is prepared, with no separate user action.
        startVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any open popup when the fragment stops, so it does not outlive the visible
        // screen.
        dismissPopup();
    }

    @Override
    public void onSurfaceCreated() {
        // The loading indicator is shown only after a path has been set. onVideoSizeChanged hides
        // it again once the video reports its size.
        if (!TextUtils.isEmpty(videoPath)) {
            ((VideoPlayerActivity) getActivity()).setLoadingVisible(true);
        }
    }

    @Override
    public void onVideoSizeChanged() {
        if (!TextUtils.isEmpty(videoPath)) {
            ((VideoPlayerActivity) getActivity()).setLoadingVisible(false);
        }
    }
}

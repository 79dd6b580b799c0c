// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.widget.VideoView: the base view and its
// player-event listener, as the app calls them.
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends View {
    public interface MediaEventListener {
        void onBeginPrepare();

        void onBufferingUpdate(IMediaPlayer mp, int percent);

        void onCompletion(IMediaPlayer mp);

        void onError(IMediaPlayer mp, int what, int extra);

        void onPrepared(IMediaPlayer mp);

        void onSurfaceCreated();

        void onVideoSizeChanged();
    }

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

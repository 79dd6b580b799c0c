// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.widget.IjkVideoView: it decodes nothing.
// setVideoPath "prepares" the address on the main thread (begin-prepare, then prepared, then the
// video size), start/stopPlayback switch the playing state, and a snapshot is the view drawn into a
// bitmap. An address that is not a stream URL (rtmp/rtsp/http/https/file) reports an error.
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends VideoView {
    private MediaEventListener listener;
    private View bufferingIndicator;
    private final IjkMediaPlayer player = new IjkMediaPlayer();
    private int orientation;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    public void setOnMediaEventListener(MediaEventListener l) {
        listener = l;
        if (listener != null) {
            listener.onSurfaceCreated();
        }
    }

    public void setVideoPath(final String path) {
        player.playing = false;
        player.dataSource = path;
        if (listener != null) {
            listener.onBeginPrepare();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || path == null || !path.equals(player.getDataSource())) {
                    return;
                }
                if (path.matches("(?i)(rtmp|rtsp|https?|file)://.+")) {
                    listener.onPrepared(player);
                    listener.onVideoSizeChanged();
                } else {
                    listener.onError(player, 1, 0);
                }
            }
        });
    }

    public String getVideoPath() {
        return player.getDataSource();
    }

    public void start() {
        if (player.getDataSource() != null) {
            player.playing = true;
        }
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.GONE);
        }
    }

    public void stopPlayback() {
        player.playing = false;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Bitmap getSnapShot() {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        draw(canvas);
        return bitmap;
    }
}

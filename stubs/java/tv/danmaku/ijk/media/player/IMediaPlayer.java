// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (the renderer no registry serves):
// only the members the app calls.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    String getDataSource();

    boolean isPlaying();
}

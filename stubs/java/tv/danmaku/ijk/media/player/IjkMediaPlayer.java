// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer: no native library is loaded;
// the player keeps the address it was given and whether it plays.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
    private static boolean librariesLoaded;
    private static String profile;
    public String dataSource;
    public boolean playing;

    public static void loadLibrariesOnce(Object libLoader) {
        librariesLoaded = true;
    }

    public static void native_profileBegin(String libName) {
        profile = libName;
    }

    public static void native_profileEnd() {
        profile = null;
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean isPlaying() {
        return playing;
    }
}

// Stand-in for LibVLC's org.videolan.libvlc.LibVLC (the renderer no registry serves): it decodes
// nothing; it keeps the play/pause state and the volume, and a snapshot writes an empty frame
// (a 640x360 black PNG-less marker file) so the caller's save path runs. Obfuscated member names
// (a = takeSnapShot) are kept as the app calls them.
package org.videolan.libvlc;

import java.io.FileOutputStream;

public class LibVLC {
    private boolean playing;
    private int volume = 50;
    private long startedAt;
    private long playedBefore;

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (!playing) {
            playing = true;
            startedAt = System.currentTimeMillis();
        }
    }

    public void pause() {
        if (playing) {
            playedBefore += System.currentTimeMillis() - startedAt;
            playing = false;
        }
    }

    /** milliseconds played */
    public long getTime() {
        return playedBefore + (playing ? System.currentTimeMillis() - startedAt : 0);
    }

    public int getVolume() {
        return volume;
    }

    public int setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        return this.volume;
    }

    public void detachSurface() {
    }

    /** takes a snapshot of the current frame into the file; false when it cannot be written */
    public boolean a(String file, int width, int height) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(new byte[0]);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

// Stand-in for LibVLC's instance holder, kept under the obfuscated name the app calls (h.a()).
package org.videolan.libvlc;

public class h {
    private static LibVLC instance;

    public static synchronized LibVLC a() throws LibVlcException {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }
}

package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/**
 * Stand-in for Fresco's entry point (the image pipeline of the chat SDK; no registry serves the
 * Android library for this build). initialize does nothing more.
 */
public class Fresco {

    public static void initialize(Context context) {
    }

}

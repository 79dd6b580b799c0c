package com.zbar.lib.android;

import java.lang.ref.WeakReference;

/** Lets the decode handler reach the scan screen without keeping a closed screen alive. */
class ActivityReference<T> extends WeakReference<T> {
    ActivityReference(T referent) {
        super(referent);
    }
}

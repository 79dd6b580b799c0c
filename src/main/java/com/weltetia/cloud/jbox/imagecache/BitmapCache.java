package com.weltetia.cloud.jbox.imagecache;

import android.util.LruCache;

/**
 * Size-bounded least-recently-used cache for the drive's thumbnails; subclasses weigh entries
 * with sizeOf against the capacity given in the constructor.
 */
public class BitmapCache<K, V> extends LruCache<K, V> {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }
}

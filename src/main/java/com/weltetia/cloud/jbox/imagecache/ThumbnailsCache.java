/*
 * Holds one app-wide, lazily created in-memory cache of bitmaps keyed by strings, with a byte
 * budget set as a percentage of the app's memory class. Download tasks put decoded bitmaps here,
 * and clear() empties the cache and drops the shared instance so the next getInstance() builds a
 * new one with a freshly computed budget.
 */
package com.weltetia.cloud.jbox.imagecache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.jd.smart.JDApplication;
import com.weltetia.cloud.jbox.log.JLog;

public class ThumbnailsCache {
    private static final String TAG = "ThumbnailsCache";

    private static ThumbnailsCache bitmapCache = null;

    private BitmapCache<String, Bitmap> cache;
    private int capacity;
    /**
     * The default percentage of memory to use for cache.
     */
    public static final int DEFAULT_MEMORY_CACHE_PERCENTAGE = 25;

    /**
     * The default amount of memory in megabytes to use for cache when the
     * device reports no memory class.
     */
    private static final int DEFAULT_MEMORY_CAPACITY_FOR_DEVICES_OLDER_THAN_API_LEVEL_4 = 12;

    private ThumbnailsCache() {
        this(DEFAULT_MEMORY_CACHE_PERCENTAGE);
    }

    private ThumbnailsCache(int percentageOfMemoryForCache) {
        final ActivityManager activityManager = (ActivityManager)JDApplication.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE);
        int memClass = activityManager.getMemoryClass();
        JLog.v(TAG, "memClass = " + memClass);
        if (memClass == 0) {
            memClass = DEFAULT_MEMORY_CAPACITY_FOR_DEVICES_OLDER_THAN_API_LEVEL_4;
        }
        percentageOfMemoryForCache = percentageOfMemoryForCache < 0 ? 0 : percentageOfMemoryForCache;
        percentageOfMemoryForCache = percentageOfMemoryForCache > 81 ? 80 : percentageOfMemoryForCache;
        // The budget in bytes is memClass in megabytes times the clamped percentage; for example,
        // memClass 64 at 25% gives 64*25*1024*1024/100 = 16,777,216 bytes. The long cast keeps the
        // product from overflowing int for large memory classes, and a zero result, as with 0%,
        // falls back to 4 MB.
        capacity = (int) ((long) memClass * percentageOfMemoryForCache * 1024 * 1024 / 100);
        capacity = capacity <= 0 ? (4 * 1024 * 1024) : capacity;// 4MB
        JLog.v(TAG, "percentageOfMemoryForCache = " + percentageOfMemoryForCache + " capacity = " + capacity);
        create();
    }

    public static void clear() {
        if (bitmapCache != null) {
            bitmapCache.cleanCache();
            bitmapCache = null;
        }
    }

    private void create() {
        cache = new BitmapCache<String, Bitmap>(capacity) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entry size is the bitmap's pixel bytes (row bytes times height), the same unit
                // as capacity.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static ThumbnailsCache getInstance() {
        if (bitmapCache == null) {
            bitmapCache = new ThumbnailsCache();
        }
        return bitmapCache;
    }

    public void cleanCache() {
        if (cache != null) {
            cache.evictAll();
            JLog.v(TAG, "size = " + cache.size());
            cache = null;
        }
    }

    public boolean contains(final String key) {
        Bitmap bitmap = cache.get(key);
        // A recycled bitmap counts as absent, though it stays in the cache.
        return bitmap != null && !bitmap.isRecycled();
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public Bitmap get(String baseKey, int width, int height) {
        // The key is the base key plus the larger dimension; for example, "img" at 200x150 gives
        // "img200".
        String key = baseKey + (width >= height ? width : height);
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}

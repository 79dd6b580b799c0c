package com.weltetia.cloud.jbox.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.weltetia.cloud.jbox.imagecache.ImageLoaderTask;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Thumbnails of the drive: decoded from the local cache file when there is one, else fetched from
 * the preview URL by ImageLoaderTask into that file.
 */
public class ImageUtil {

    public static void setBitmapForView(String path, WeakReference<ImageView> viewRef, String cacheKey, String url) {
        File file = path == null ? null : new File(path);
        if (file != null && file.exists() && file.length() > 0) {
            ImageView view = viewRef.get();
            Bitmap bitmap = getBitmapFromFile(path, view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
            if (bitmap != null) {
                if (view != null) {
                    view.setImageBitmap(bitmap);
                }
                ThumbnailsCache.getInstance().put(cacheKey, bitmap);
                return;
            }
        }
        new ImageLoaderTask(cacheKey, url, viewRef).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes the file, sampled down to about width x height; 0 for either keeps the full size.
     */
    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}

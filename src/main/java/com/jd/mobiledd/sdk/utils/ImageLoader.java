package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.ThreadPool.ImageTaskExecutor;

import java.io.File;

/**
 * Shows a picture in an image view: a file of the phone is read on the image executor, scaled
 * down to the screen, and set on the view's thread; an address on the web goes through the
 * app's image loader.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    public static void display(Context context, final String path, final ImageView imageView) {
        if (TextUtils.isEmpty(path) || imageView == null) {
            return;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            if (loader.isInited()) {
                loader.displayImage(path, imageView);
            }
            return;
        }
        imageView.setTag(path);
        final int bound = Math.max(DisplayUtils2.getScreenWidth(), DisplayUtils2.getScreenHeight());
        ImageTaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = decode(path, bound);
                if (bitmap == null) {
                    return;
                }
                imageView.post(new Runnable() {
                    public void run() {
                        // the view may show another picture by now
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Decodes the file, halving it until its longer side fits into bound (any size when 0). */
    public static Bitmap decode(String path, int bound) {
        if (!new File(path).exists()) {
            Logger2.warn(TAG, "------ no picture at " + path);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (bound > 0 && Math.max(options.outWidth, options.outHeight) / sample > bound) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

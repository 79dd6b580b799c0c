package com.zalnolio.smartsdk.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Picture helpers of the camera's photos.
 */
public class BitmapUtils {

    /** The picture turned by degrees (clockwise); the source is recycled when a new one is made. */
    public static Bitmap rotate(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }
}

package com.weltetia.cloud.jbox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo viewer's image: a matrix image that MyGallery zooms (zoomTo, about a point, at once or
 * over a duration) and pans (postTranslate, at once or over a duration). getScaleRate is the
 * scale at which the image fits the view; getScale the current one.
 */
public class MyImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float scaleRate = 1.0f;

    public MyImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Scales the image to fit the view and centres it. */
    private void fit() {
        int w = getImageWidth(), h = getImageHeight();
        if (w <= 0 || h <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        scaleRate = Math.min(1.0f, Math.min(getWidth() / (float) w, getHeight() / (float) h));
        matrix.reset();
        matrix.postScale(scaleRate, scaleRate);
        matrix.postTranslate((getWidth() - w * scaleRate) / 2, (getHeight() - h * scaleRate) / 2);
        setImageMatrix(matrix);
    }

    public int getImageWidth() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    public int getImageHeight() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight();
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        float delta = scale / getScale();
        matrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(matrix);
    }

    public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float start = getScale();
        final long t0 = System.currentTimeMillis();
        handler.post(new Runnable() {
            public void run() {
                float t = Math.min(1f, (System.currentTimeMillis() - t0) / durationMs);
                zoomTo(start + (scale - start) * t, centerX, centerY);
                if (t < 1f) {
                    handler.post(this);
                }
            }
        });
    }

    public void postTranslate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /** Pans by dis vertically over durationMs. */
    public void postTranslateDur(float dis, float durationMs) {
        animateTranslate(0, dis, durationMs);
    }

    /** Pans by dis horizontally over durationMs. */
    public void postTranslateDurX(float dis, float durationMs) {
        animateTranslate(dis, 0, durationMs);
    }

    private void animateTranslate(final float dx, final float dy, final float durationMs) {
        final long t0 = System.currentTimeMillis();
        handler.post(new Runnable() {
            float done = 0f;

            public void run() {
                float t = Math.min(1f, (System.currentTimeMillis() - t0) / durationMs);
                postTranslate(dx * (t - done), dy * (t - done));
                done = t;
                if (t < 1f) {
                    handler.post(this);
                }
            }
        });
    }
}
